/*
 * Plain holder of one dashboard item's fields, filled and read through its accessors. Its fields
 * are all strings, booleans and an int, so the whole object can be serialized into the Intent.
 */
package com.TalviMex.android.TCY_K12.model;

import java.io.Serializable;

/**
 * One dashboard slider item or feedback prompt. It travels in an Intent as the "data"
 * extra, so it is Serializable. action is one of "user_rating", "landing_page" and
 * "paper_proceed".
 */
public class DashboardServiceHandler implements Serializable {
    /**
     * All text fields stay null until their setters are called.
     */
    String test_name, test_id, action, title, buttonText, url;
    /**
     * Both flags are false and notification_id is 0 until set.
     */
    boolean isPaperProceed, notification;
    int notification_id;

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * notification and notification_id are set and read as a pair of separate fields; nothing here
     * ties one to the other.
     */
    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    /**
     * The getter and setter of this flag are named isPaperProceed and setIsPaperProceed, so code
     * that looks them up by name must use these exact forms.
     */
    public boolean isPaperProceed() {
        return isPaperProceed;
    }

    public void setIsPaperProceed(boolean isPaperProceed) {
        this.isPaperProceed = isPaperProceed;
    }
}
