package com.TalviMex.android.TCY_K12.userprofile.bean;

/**
 * One day of a batch's attendance; status is "Present", "Leave" or another word.
 */
public class ProfileBatchAttendanceHandler {
    String date, status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
