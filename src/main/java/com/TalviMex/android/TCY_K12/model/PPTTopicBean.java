package com.TalviMex.android.TCY_K12.model;

/**
 * A batch in the missed-PPT filter. fullJson is the whole batch object as a string; its
 * "subjects" feed the subject spinner.
 */
public class PPTTopicBean {
    String batch_id, batch_name, fullJson;

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getFullJson() {
        return fullJson;
    }

    public void setFullJson(String fullJson) {
        this.fullJson = fullJson;
    }
}
