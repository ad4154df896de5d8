/*
 * Holds one missed topic as plain fields with getter and setter pairs and no checks, so unset
 * strings read null.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * A missed PPT topic. request_ppt is the request state (0 to 3) that picks the row's
 * button.
 */
public class Missed_Topic {
    String topic_name, date, topic_id, ap_id;
    /**
     * Stays 0 until setRequest_ppt is called, so an entry built without it gets the 0 state.
     */
    int request_ppt;

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getAp_id() {
        return ap_id;
    }

    public void setAp_id(String ap_id) {
        this.ap_id = ap_id;
    }

    public int getRequest_ppt() {
        return request_ppt;
    }

    public void setRequest_ppt(int request_ppt) {
        this.request_ppt = request_ppt;
    }
}
