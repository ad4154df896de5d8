/*
 * Carries one batch's attendance summary from the attendance part of the profile answer, with all
 * three values kept as strings.
 */
package com.TalviMex.android.TCY_K12.userprofile.bean;

/**
 * Attendance of one batch on the profile. percentage holds a number.
 */
public class ProfileAttendanceHandler {
    /**
     * percentage is text, so a JSON number 72.5 arrives as "72.5" and must be parsed before any
     * arithmetic.
     */
    String batch_id, batch_name, percentage;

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

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
