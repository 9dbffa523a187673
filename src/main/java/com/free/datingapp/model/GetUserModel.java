/*
 * Answer of a one-user lookup: a success flag and that user's profile.
 */
package com.free.datingapp.model;

public class GetUserModel {
    String success;
    UserInfoModel info;

    public String getSuccess() {
        return success;
    }

    public UserInfoModel getInfo() {
        return info;
    }
}
