package com.TalviMex.android.TCY_K12.model;

public class MyTestsHandler {

    /**
     * All fields are package-private, so classes in this package can bypass the accessors.
     */
    String productId,orderId,subjectName,selectedPackage,topicName,testName;
    int topic_id,test_id,tab_lot_id,tab_que_count;
    public void setTopicName(String topicName){
        this.topicName=topicName;
    }
    public void setTestName(String testName){
        this.testName=testName;
    }
    public void setProductId(String productId){
        this.productId=productId;
    }
    public void setOrderId(String orderId){
        this.orderId=orderId;
    }
    public void setSubjectName(String subjectName){
        this.subjectName=subjectName;
    }
    public void setSelectedPackage(String selectedPackage){
        this.selectedPackage=selectedPackage;
    }
    public void setTopic_id(int topic_id){
        this.topic_id=topic_id;
    }
    public void setTest_id(int test_id){
        this.test_id=test_id;
    }
    public void setTab_lot_id(int tab_lot_id){
        this.tab_lot_id=tab_lot_id;
    }
    public void setTab_que_count(int tab_que_count){
        this.tab_que_count=tab_que_count;
    }
    public String getTopicName(){
        return topicName;
    }
    public String getProductId(){
        return productId;
    }
    public String getOrderId(){
        return orderId;
    }
    public  String getSubjectName(){
        return subjectName;
    }
    public String getSelectedPackage(){
        return selectedPackage;
    }
    /**
     * This is the only getter for topic_id, and it uses this spelling.
     */
    public int getToic_id(){
        return topic_id;
    }
    public String getTestName(){
        return testName;
    }
    public int getTab_lot_id(){
        return tab_lot_id;
    }
    public int getTab_que_count(){
        return tab_que_count;
    }
    public int getTest_id(){
        return test_id;
    }

    String downloaded_date;
    /**
     * Stays false until setPaper_upload_status is called.
     */
    boolean paper_upload_status;

    public String getDownloaded_date() {
        return downloaded_date;
    }

    public void setDownloaded_date(String downloaded_date) {
        this.downloaded_date = downloaded_date;
    }

    public boolean getPaper_upload_status() {
        return paper_upload_status;
    }

    public void setPaper_upload_status(boolean paper_upload_status) {
        this.paper_upload_status = paper_upload_status;
    }

}
