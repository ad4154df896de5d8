package com.TalviMex.android.TCY_K12.model;

/**
 * A batch offered in the leave form. id must hold an int, because it becomes the check
 * box id.
 */
public class FeedbackBatchBean {
    String id, name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
