/*
 * Carries one stored notification as plain fields with accessors, three ints and the rest strings,
 * with no checks or defaults.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * A stored push notification, filled from the Notifications table. type picks the screen
 * it opens; data holds the extra JSON of the message.
 */
public class NotificationBean {
    /**
     * Unset ints read 0, so a bean whose type was never set reports type 0.
     */
    int id, type, status;
    /**
     * Every id here, user, class, product, order, test and test taken, is kept as a string rather
     * than a number.
     */
    String title, message, date, notification_url, user_id, class_name, class_id, selected_package, product_id, order_id, button_text, data, test_type, pref_id, pref_name, test_name, ttaken_id, test_id, user_type, session_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check is made, so any int is stored, including one that no screen handles.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * date and session_date are separate fields; setting one leaves the other unchanged.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returned exactly as stored; nothing here checks that it is a well-formed address or that it
     * is set.
     */
    public String getNotification_url() {
        return notification_url;
    }

    public void setNotification_url(String notification_url) {
        this.notification_url = notification_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getSelected_package() {
        return selected_package;
    }

    public void setSelected_package(String selected_package) {
        this.selected_package = selected_package;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    /**
     * Returns the raw stored string; parsing it as JSON, and coping with null or malformed text,
     * is up to the caller.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }

    public String getPref_id() {
        return pref_id;
    }

    public void setPref_id(String pref_id) {
        this.pref_id = pref_id;
    }

    public String getPref_name() {
        return pref_name;
    }

    public void setPref_name(String pref_name) {
        this.pref_name = pref_name;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTtaken_id() {
        return ttaken_id;
    }

    public void setTtaken_id(String ttaken_id) {
        this.ttaken_id = ttaken_id;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * Returned as a plain string; no date format is enforced when it is set.
     */
    public String getSession_date() {
        return session_date;
    }

    public void setSession_date(String session_date) {
        this.session_date = session_date;
    }
}
