/*
 * Holds one message's four string fields, each null until its setter is called.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * One school message: date, from, message and sender.
 */
public class MessagesHandler {
    String date, from, message, sender;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * from has a setter but no getter, so only date, message and sender can be read back from this
     * class.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
