/*
 * Holds one leave record as MyProfileJSON fills it from a leave_records row. Each field is set by
 * its own setter and stays null, or 0 for statusVal, when the row lacks its key.
 */
package com.TalviMex.android.TCY_K12.userprofile.bean;

/**
 * A leave record. statusVal (0, 1 or 2) picks the status colour.
 */
public class LeaveStatusBean {
    String fromdate, todate, status, reason, batch_name, monthName;
    /**
     * Stays 0 when a row has no status_val, because the parser sets it only when the key is
     * present, so such a record gets the colour for 0.
     */
    int statusVal;

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public int getStatusVal() {
        return statusVal;
    }

    public void setStatusVal(int statusVal) {
        this.statusVal = statusVal;
    }
}
