/*
 * The object that getSearchUser and getMatches in ApiInterface return. It holds a success string,
 * a list of users, a list of last messages and a list of missing amounts, each reached through a
 * plain getter and setter with no copying or null checks.
 */
package com.free.datingapp.model;

import java.util.ArrayList;

public class SearchModel {
    String success;
    ArrayList<UserInfoModel> users;
    ArrayList<LastMessageModel> lastMessages;

    public ArrayList<String> getMissingAmounts() {
        return missingAmounts;
    }

    public void setMissingAmounts(ArrayList<String> missingAmounts) {
        this.missingAmounts = missingAmounts;
    }

    ArrayList<String> missingAmounts;

    public ArrayList<LastMessageModel> getLastMessages() {
        return lastMessages;
    }

    public void setLastMessages(ArrayList<LastMessageModel> lastMessages) {
        this.lastMessages = lastMessages;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * The field users is exposed under the name userInfo, so getUserInfo and setUserInfo read and
     * replace that same list.
     */
    public ArrayList<UserInfoModel> getUserInfo() {
        return users;
    }

    public void setUserInfo(ArrayList<UserInfoModel> userInfo) {
        users = userInfo;
    }
}
