/*
 * General answer, parsed by hand from signup's raw body: success and message, plus matched and
 * photo_link for answers that carry them.
 */
package com.free.datingapp.model;

public class ResponseModel {
    String success;
    String message;
    String matched;
    String photo_link;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getMatched() {
        return matched;
    }

    public String getPhoto_link() {
        return photo_link;
    }
}
