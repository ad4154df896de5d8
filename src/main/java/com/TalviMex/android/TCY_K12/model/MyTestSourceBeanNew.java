package com.TalviMex.android.TCY_K12.model;

import java.io.Serializable;

public class MyTestSourceBeanNew implements Serializable{
    private String category_name,category_id;
    /**
     * All ten values on this line are Strings, even those that hold counts, scores or time, so a
     * caller must parse them before doing arithmetic.
     */
    private String TestId, test_name, tot_attempt, tot_correct, tot_ques,score,test_taken,max_score,added_date,total_time;
    private String link;
    private int handle;
    private int diagnostic_status;
    private int isMock;
    /**
     * The field name starts with a capital letter, which is why its setter assigns to it without
     * this.
     */
    private boolean TakeTestBtnvisibility;
    /**
     * dataDownloaded has no getter or setter, so only classes in this package can change it from
     * false.
     */
    boolean dataDownloaded =false;
    /**
     * No range is enforced, so setProgress stores any int, negative or above 100 included.
     */
    private int progress;
    /**
     * The explicit false matches Java's default, so display state starts hidden even when no
     * setter runs.
     */
    boolean processBarViisibility=false;
    boolean downloadVisibility=false;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The boolean getters in this class use a get prefix rather than is, so tools that expect the
     * is form will not see them as properties.
     */
    public boolean getTakeTestBtnvisibility() {
        return TakeTestBtnvisibility;
    }

    public void setTakeTestBtnvisibility(boolean takeTestBtnvisibility) {
        TakeTestBtnvisibility = takeTestBtnvisibility;
    }

    public boolean getProcessBarViisibility() {
        return processBarViisibility;
    }

    public void setProcessBarViisibility(boolean processBarViisibility) {
        this.processBarViisibility = processBarViisibility;
    }

    public boolean getDownloadVisibility() {
        return downloadVisibility;
    }

    public void setDownloadVisibility(boolean downloadVisibility) {
        this.downloadVisibility = downloadVisibility;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getDiagnostic_status() {
        return diagnostic_status;
    }

    public void setDiagnostic_status(int diagnostic_status) {
        this.diagnostic_status = diagnostic_status;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getTestId() {
        return TestId;
    }

    public void setTestId(String testId) {
        TestId = testId;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTot_attempt() {
        return tot_attempt;
    }

    public void setTot_attempt(String tot_attempt) {
        this.tot_attempt = tot_attempt;
    }

    public String getTot_correct() {
        return tot_correct;
    }

    public void setTot_correct(String tot_correct) {
        this.tot_correct = tot_correct;
    }

    public String getTot_ques() {
        return tot_ques;
    }

    public void setTot_ques(String tot_ques) {
        this.tot_ques = tot_ques;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTest_taken() {
        return test_taken;
    }

    public void setTest_taken(String test_taken) {
        this.test_taken = test_taken;
    }

    public String getMax_score() {
        return max_score;
    }

    public void setMax_score(String max_score) {
        this.max_score = max_score;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }
}
