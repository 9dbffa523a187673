/*
 * Answer of the chat history call: a success flag and the messages, in the server's order.
 */
package com.free.datingapp.model;

import java.util.ArrayList;

public class ChatHistoryModel {
    String success;
    ArrayList<MessageModel> history;

    public String getSuccess() {
        return success;
    }

    public ArrayList<MessageModel> getHistory() {
        return history;
    }
}
