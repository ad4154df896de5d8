/*
 * Holds one report row: score and marks, test name, report and answer-sheet links, date, class
 * name, subject id, ttakenid, a visibility flag and an int reportType. Every accessor only stores
 * or returns a field, with no checks or conversion.
 */
package com.TalviMex.android.TCY_K12.model;

public class MyReportHandler {

    /**
     * total_score and total_marks are Strings, so they must be parsed first: "45" and "50" become
     * 45 and 50 before 45.0 / 50 gives 0.9.
     */
    private String total_score;
    private String total_marks;
    private String testname;
    private String report_link;
    private String date;
    private String class_name;
    private String subject_id;
    private String ans_sheet_link;
    private String ttakenid;
    /**
     * visibile reads false until set. Its accessors are spelled isVisibile and setVisibile, and
     * callers must use those exact names.
     */
    private boolean visibile;
    /**
     * Unlike the other fields, reportType is package-private, so classes in the model package can
     * read it directly. It reads 0 until set.
     */
    int reportType;

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getReportType() {
        return reportType;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public void setTotal_marks(String total_marks) {
        this.total_marks = total_marks;
    }

    public void setTestname(String testname) {
        this.testname = testname;
    }

    public void setReport_link(String report_link) {
        this.report_link = report_link;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAns_sheet_link(String ans_sheet_link) {
        this.ans_sheet_link = ans_sheet_link;
    }

    public String getTotal_score() {
        return total_score;
    }

    public String getTotal_marks() {
        return total_marks;
    }

    public String getTestname() {
        return testname;
    }

    public String getReport_link() {
        return report_link;
    }

    public String getDate() {
        return date;
    }

    public String getAns_sheet_link() {
        return ans_sheet_link;
    }

    public boolean isVisibile() {
        return visibile;
    }

    public void setVisibile(boolean visibile) {
        this.visibile = visibile;
    }

}
