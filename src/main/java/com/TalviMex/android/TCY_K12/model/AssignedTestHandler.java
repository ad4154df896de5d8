/*
 * Carries one assigned test record as fields with getters and setters that only store and return
 * values. Nothing is computed, validated or converted. Counts, scores, times, dates and flags are
 * all Strings, so callers must parse them; only dwnload_status is an int. Field declarations are
 * interleaved with accessors, but each field has exactly one getter and one setter.
 */
package com.TalviMex.android.TCY_K12.model;

public class AssignedTestHandler {
    /**
     * totQues, totalScore, totalTime and ttaken keep whatever text the setters receive and read
     * null until set.
     */
    String testName;
    String totQues;
    String totalScore;
    String totalTime;
    String ttaken;

    /**
     * These flag fields and isChecked are Strings, not booleans, so any test of them must compare
     * against the exact stored text.
     */
    String isSubjectiveTest;
    String isUploaded;
    String isSubjectiveTestUsage;
    String lot_id;

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getIsSubjectiveTest() {
        return isSubjectiveTest;
    }

    public void setIsSubjectiveTest(String isSubjectiveTest) {
        this.isSubjectiveTest = isSubjectiveTest;
    }

    public String getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(String isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getIsSubjectiveTestUsage() {
        return isSubjectiveTestUsage;
    }

    public void setIsSubjectiveTestUsage(String isSubjectiveTestUsage) {
        this.isSubjectiveTestUsage = isSubjectiveTestUsage;
    }

    String isChecked;

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }


    public void setPhase_text(String phase_text) {
        this.phase_text = phase_text;
    }

    String phase_text;

    public String getPhase_text() {
        return phase_text;
    }

    String added_date;

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    /**
     * The dwnload_status accessors refer to a field declared further down; Java allows methods to
     * use a field before its declaration.
     */
    public void setDwnload_status(int dwnload_status) {
        this.dwnload_status = dwnload_status;
    }

    public int getDwnload_status() {
        return dwnload_status;
    }

    /**
     * Reads 0 until setDwnload_status runs.
     */
    int dwnload_status;

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getPdf() {
        return pdf;
    }

    String pdf;

    /**
     * testId, status, startDate, category and assignedDate read null until their setters run.
     */
    String testId;
    String status;
    String startDate;
    String category;
    String assignedDate;

    public void setTtaken(String ttaken) {
        this.ttaken = ttaken;
    }

    public void setTotQues(String totQues) {
        this.totQues = totQues;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String getTtaken() {
        return ttaken;
    }

    public String getTotQues() {
        return totQues;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestId() {
        return testId;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getCategory() {
        return category;
    }

    public String getAssignedDate() {
        return assignedDate;
    }

}
