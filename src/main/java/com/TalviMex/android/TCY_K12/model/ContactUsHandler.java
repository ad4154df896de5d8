/*
 * Holds a user message, a K12 message, a server image and a user image as four Strings, each with
 * a getter and setter.
 */
package com.TalviMex.android.TCY_K12.model;

public class ContactUsHandler {

    /**
     * The constructor sets all four fields to empty strings, so getters return "" rather than null
     * until set. The setters can still store null.
     */
    public ContactUsHandler(){
        this.message_user = "";
        this.message_k12 = "";
        this.server_image = "";
        this.user_image = "";
    }

    String message_user;
    String message_k12;
    String server_image;
    String user_image;

    public String getMessage_user() {
        return message_user;
    }

    public void setMessage_user(String message_user) {
        this.message_user = message_user;
    }

    public String getMessage_k12() {
        return message_k12;
    }

    public void setMessage_k12(String message_k12) {
        this.message_k12 = message_k12;
    }

    public String getServer_image() {
        return server_image;
    }

    public void setServer_image(String server_image) {
        this.server_image = server_image;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

}
