package com.TalviMex.android.TCY_K12.model;

/**
 * A subject of a batch in the missed-PPT filter. fullTopicJson is the subject's topics
 * object as a string.
 */
public class PPTSubjectBean {
    String subject_id, subject_name, fullTopicJson;

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getFullTopicJson() {
        return fullTopicJson;
    }

    public void setFullTopicJson(String fullTopicJson) {
        this.fullTopicJson = fullTopicJson;
    }
}
