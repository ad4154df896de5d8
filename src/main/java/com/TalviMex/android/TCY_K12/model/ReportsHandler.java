package com.TalviMex.android.TCY_K12.model;

/**
 * Pairs a test string with an action string. Both are null until set, and neither setter checks
 * its input.
 */
public class ReportsHandler {

    String test, action;

    public void setTest(String test){
        this.test=test;
    }
    public void setAction(String action){
        this.action=action;
    }
    public String getTest(){
        return test;
    }
    public String getAction(){
        return action;
    }
}
