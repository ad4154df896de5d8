package com.TalviMex.android.TCY_K12.model;

/**
 * Wraps a single topic_name, which is null until setTopic_name runs.
 */
public class PPTTopicNameBean {
    String topic_name;

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }
}
