package com.TalviMex.android.TCY_K12.model;

/**
 * A subject: id, name and the address of its icon (image_path). selected marks the row
 * that the filter lists show with a tick.
 */
public class SubjectHandler {
    String subject_id, subject_name, image_path;
    boolean selected;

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

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
