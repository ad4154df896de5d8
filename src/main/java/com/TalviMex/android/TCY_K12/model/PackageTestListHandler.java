package com.TalviMex.android.TCY_K12.model;

public class PackageTestListHandler {

    /**
     * isMock and language are ints, so any value can be stored; no setter limits them to a set of
     * codes.
     */
    int testId,lotId,isMock,language;
    String class_id;
    /**
     * class_name has no getter or setter, so only classes in this package can reach it.
     */
    String testName,class_name;
    int clickStatus, position,ques,time;
    String phaseText;
    int type;
    int testSubOrObj;
    /**
     * Only timeline gets an empty default; queLink stays null until setQueLink runs, so a caller
     * must check it before calling a String method on it.
     */
    String queLink,timeline="";
    int test_type;

    int show_status=0;
    /**
     * Starting at -1 instead of 0 lets a reader tell a value that was never set from a real 0, as
     * long as the source never sends -1 itself.
     */
    int download_credits=-1,upload_credits=-1;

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

    public int getShow_status() {
        return show_status;
    }

    public void setShow_status(int show_status) {
        this.show_status = show_status;
    }

    public int getDownload_credits() {
        return download_credits;
    }

    public void setDownload_credits(int download_credits) {
        this.download_credits = download_credits;
    }

    public int getUpload_credits() {
        return upload_credits;
    }

    public void setUpload_credits(int upload_credits) {
        this.upload_credits = upload_credits;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public void setTestSubOrObj(int testSubOrObj){
        this.testSubOrObj=testSubOrObj;
    }
    public int getTestSubOrObj(){
        return testSubOrObj;
    }
    public void setTime(int time){
        this.time=time;
    }
    public int getTime(){
        return time;
    }
    public void setTest_type(int test_type){
        this.test_type=test_type;
    }

    public int getTest_type(){
        return test_type;
    }

    public void setClass_id(String class_id){
        this.class_id=class_id;
    }
    public String getClass_id(){
        return class_id;
    }
     public void setQueLink(String queLink){
        this.queLink=queLink;
    }
    public String getQueLink(){
        return queLink;
    }
    public void setQues(int ques){
        this.ques=ques;
    }
    public int getQues(){
        return ques;
    }
    /**
     * type has getType further down, and testSubOrObj and test_type are separate fields with their
     * own accessors.
     */
    public void setType(int type){
        this.type=type;
    }

    public void setTestName(String testName){
        this.testName=testName;
    }
    public void setTestId(int testId){
        this.testId=testId;
    }
    /**
     * This writes the field position, and getSeletedpos reads it back, so the two names refer to
     * one value.
     */
    public void setSeletedpos(int id){
        this.position=id;
    }
    public void setPhaseText(String phaseText){
        this.phaseText=phaseText;
    }
    public void setLotId(int id){
        this.lotId=id;
    }
    /**
     * The setter assigns clickStatus without this, which works because the parameter is named id
     * and does not shadow the field.
     */
    public void setClickStatus(int id){
        clickStatus=id;
    }
    public int getType(){
        return type;
    }
    public String getTestName(){
        return testName;
    }
    public int getTestId(){
        return testId;
    }
    public String getPhaseText(){
        return phaseText;
    }
    public int getLotId(){
        return lotId;
    }
    public int getClickStatus(){
        return clickStatus;
    }
    public int getSeletedpos(){
        return position;
    }
}
