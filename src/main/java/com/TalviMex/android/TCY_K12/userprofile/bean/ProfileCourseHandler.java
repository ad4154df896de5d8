package com.TalviMex.android.TCY_K12.userprofile.bean;

/**
 * A course on the profile. A null or empty field hides its row.
 */
public class ProfileCourseHandler {
    String course_name, end_date, batch_name;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }
}
