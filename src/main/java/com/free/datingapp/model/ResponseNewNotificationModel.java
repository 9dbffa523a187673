/*
 * Answer of the new-notification count, where new_chats holds the count as a string such as "0".
 */
package com.free.datingapp.model;

public class ResponseNewNotificationModel {
    String success;
    String new_chats;

    public String getSuccess() {
        return success;
    }

    public String getNew_chats() {
        return new_chats;
    }
}
