package com.TalviMex.android.TCY_K12.userprofile.bean;

/**
 * A batch of the attendance screen. data is the batch's day-wise attendance, a JSON array
 * as a string.
 */
public class ProfileAllAttendanceHandler {
    String batch_id, batch_name, data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
