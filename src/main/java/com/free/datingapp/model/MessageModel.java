/*
 * Filled by Gson from the server's answers, or built through the constructor; all three values are
 * kept as strings.
 */
package com.free.datingapp.model;

/**
 * One chat message. created is how many milliseconds ago it was sent, so "0" is now.
 */
public class MessageModel {
    String sender_id;
    String message;
    String created;

    public MessageModel(String sender_id, String message, String created) {
        this.sender_id = sender_id;
        this.message = message;
        this.created = created;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated() {
        return created;
    }
}
