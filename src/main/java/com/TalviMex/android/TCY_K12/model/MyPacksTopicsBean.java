/*
 * Holds one topic of a pack: its id and name, counts of online, offline and attempted tests, a
 * download status, a subject name and a text line. The fields are private and reached only through
 * getters and setters. The class is Serializable and keeps no state beyond these fields.
 */
package com.TalviMex.android.TCY_K12.model;

import java.io.Serializable;

public class MyPacksTopicsBean implements Serializable {
    private int topic_id;
    private String topic_name;
    /**
     * The counts are independent ints; nothing keeps attempted_tests within online_tests plus
     * offline_tests, and negative values are accepted.
     */
    private int online_tests;
    private int offline_tests;
    private int attempted_tests;
    private int download_status;
    private String sub_name;
    /**
     * text_line starts as an empty string, so getText_line returns "" rather than null until set;
     * topic_name and sub_name start as null.
     */
    private String text_line="";

    public String getText_line() {
        return text_line;
    }

    public void setText_line(String text_line) {
        this.text_line = text_line;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public int getOnline_tests() {
        return online_tests;
    }

    public void setOnline_tests(int online_tests) {
        this.online_tests = online_tests;
    }

    public int getOffline_tests() {
        return offline_tests;
    }

    public void setOffline_tests(int offline_tests) {
        this.offline_tests = offline_tests;
    }

    public int getAttempted_tests() {
        return attempted_tests;
    }

    public void setAttempted_tests(int attempted_tests) {
        this.attempted_tests = attempted_tests;
    }

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }
}
