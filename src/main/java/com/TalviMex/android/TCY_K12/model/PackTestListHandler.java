package com.TalviMex.android.TCY_K12.model;

public class PackTestListHandler {

    String topicName, subName;
    /**
     * Because getTopic_id returns a Long that may be null, assigning it to a long unboxes it and
     * throws NullPointerException when it was never set.
     */
    Long topic_id;
    /**
     * seletedpos is the only one of these values with both accessors under its own spelling; the
     * other three ints also start at 0.
     */
    int offline, online, attempted,seletedpos;

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getSeletedpos() {
        return seletedpos;
    }

    public void setSeletedpos(int seletedpos) {
        this.seletedpos = seletedpos;
    }

    public void setTopic_id(Long topic_id) {
        this.topic_id = topic_id;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public String getTopicName() {
        return topicName;
    }

    public Long getTopic_id() {
        return topic_id;
    }

    public int getOnline() {
        return online;
    }

    public int getOffline() {
        return offline;
    }

    public int getAttempted() {
        return attempted;
    }
}
