package com.TalviMex.android.TCY_K12.model;

/**
 * A ScheduleHandler under the names the schedule list uses: the same schedule keys (Topic,
 * session_date, rating_alert, batch and faculty ids and names, test_name) with the accessors
 * ScheduleAdapter calls, plus showDate, which the adapter sets on the first entry of each date.
 * test_name starts empty, so an entry without tests shows no test line.
 */
public class MyScheduleAdapterBean extends ScheduleHandler {
    boolean showDate;

    public MyScheduleAdapterBean() {
        setTest_name("");
    }

    public String getTopic_Name() {
        return getTopic();
    }

    public void setTopic_Name(String topic_Name) {
        setTopic(topic_Name);
    }

    public String getDate() {
        return getSession_date();
    }

    public void setDate(String date) {
        setSession_date(date);
    }

    public String getTest_Name() {
        return getTest_name();
    }

    public void setTest_Name(String test_Name) {
        setTest_name(test_Name);
    }

    public int getAlert() {
        return getRating_alert();
    }

    public void setAlert(int alert) {
        setRating_alert(alert);
    }

    public String getBatchId() {
        return getBatch_id();
    }

    public void setBatchId(String batchId) {
        setBatch_id(batchId);
    }

    public String getBatchName() {
        return getBatch_name();
    }

    public void setBatchName(String batchName) {
        setBatch_name(batchName);
    }

    public String getFacultyId() {
        return getFaculty_id();
    }

    public void setFacultyId(String facultyId) {
        setFaculty_id(facultyId);
    }

    public String getFacultyName() {
        return getFaculty_name();
    }

    public void setFacultyName(String facultyName) {
        setFaculty_name(facultyName);
    }

    public boolean getShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
