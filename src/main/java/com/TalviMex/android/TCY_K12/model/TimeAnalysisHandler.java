/*
 * Holds one question's time row as plain fields with accessors and no checks.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * Time spent on one question. result 0, 1 or 2 picks the row's mark.
 */
public class TimeAnalysisHandler {
    int queNo, saved, result;
    /**
     * time is kept as the string it was set with, not as a number of seconds.
     */
    String topicNAme, time;

    public int getQueNo() {
        return queNo;
    }

    public void setQueNo(int queNo) {
        this.queNo = queNo;
    }

    public String getTopicNAme() {
        return topicNAme;
    }

    public void setTopicNAme(String topicNAme) {
        this.topicNAme = topicNAme;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public int getResult() {
        return result;
    }

    /**
     * Any int is stored unchecked, so a value outside 0 to 2 passes through as it is.
     */
    public void setResult(int result) {
        this.result = result;
    }
}
