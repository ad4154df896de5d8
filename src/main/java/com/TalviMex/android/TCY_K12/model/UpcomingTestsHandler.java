/*
 * Carries one upcoming-test entry as plain mutable fields, and each getter returns what its setter
 * stored with no conversion. Several flag-like values, such as isSubjectiveTest, isUploaded and
 * download_status, are kept as strings rather than booleans or ints, so any test of them works on
 * text. All fields are package-private and start as null for strings and 0 for ints.
 */
package com.TalviMex.android.TCY_K12.model;

public class UpcomingTestsHandler {

    /**
     * tot_score is a String here, while tot_ques, ttaken, isMock and language are ints, so a score
     * and a question count cannot be combined without parsing.
     */
    String testId, test_name, status, start_date, assignedDate, category,tot_score;
    /**
     * Each int reads 0 until its setter runs, which cannot be told apart from a stored 0.
     */
    int ttaken, tot_ques,isMock,language;
    /**
     * These strings stay null until set, so a reader calling a method on them, such as equals,
     * needs a null check or must call equals on a literal instead.
     */
    String time,download_status,phase_text,isSubjectiveTest,isUploaded,isSubjectiveTestUsage,lot_id;

    public String getTot_score() {
        return tot_score;
    }

    public void setTot_score(String tot_score) {
        this.tot_score = tot_score;
    }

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

    public String getPhase_text() {
        return phase_text;
    }

    public void setPhase_text(String phase_text) {
        this.phase_text = phase_text;
    }

    public String getDownload_status() {
        return download_status;
    }

    public void setDownload_status(String download_status) {
        this.download_status = download_status;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * time is a String, and this class fixes no unit or format for it.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTtaken(int ttaken) {
        this.ttaken = ttaken;
    }

    public void setTot_ques(int tot_ques) {
        this.tot_ques = tot_ques;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public int getTtaken() {
        return ttaken;
    }

    public int getTot_ques() {
        return tot_ques;
    }

    public String getTestId() {
        return testId;
    }

    public String getTest_name() {
        return test_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getAssignedDate() {
        return assignedDate;
    }

}
