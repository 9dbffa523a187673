/*
 * Gson target that holds one message text under the message key.
 */
package com.free.datingapp.model;

public class LastMessageModel {
    String message;

    public String getMessage() {
        return message;
    }
}
