package com.TalviMex.android.TCY_K12.model;

public class RemedialListHandler {

    String category_name,weak_topics,subject_id,test_name,test_id,ttakenid;
    /**
     * section_count, total_questions and total_time are stored without range checks, so 0 may mean
     * either a real value or one that was never set.
     */
    int lang,isMock,total_questions,total_time,section_count;
    /**
     * date is free text; the class does no date parsing or format check.
     */
    String date;

    /**
     * Setting these two ids to "" lets a caller call equals or isEmpty on them without a null
     * check, unless a setter later stores null.
     */
    public RemedialListHandler(){
        this.ttakenid="";
        this.test_id="";
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getWeak_topics() {
        return weak_topics;
    }

    public void setWeak_topics(String weak_topics) {
        this.weak_topics = weak_topics;
    }

    public int getTotal_questions() {
        return total_questions;
    }

    public void setTotal_questions(int total_questions) {
        this.total_questions = total_questions;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }
}
