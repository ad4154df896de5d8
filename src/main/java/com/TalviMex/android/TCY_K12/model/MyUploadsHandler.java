package com.TalviMex.android.TCY_K12.model;

public class MyUploadsHandler {

    /**
     * The empty defaults on these lines let callers concatenate or display a field without a null
     * check.
     */
    String product_id = "";
    String order_id = "";
    String test_name = "";
    String total_sheets = "";
    String status = "";
    String test_id = "";
    String subject_id = "";
    String test_date = "";
    String subject_name = "";
    String topic_name = "";
    /**
     * topic_ic is a separate field from topic_name and has its own getter and setter under the
     * same spelling.
     */
    String topic_ic = "";
    String que_count = "";
    String lot_id = "";

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getTopic_ic() {
        return topic_ic;
    }

    public void setTopic_ic(String topic_ic) {
        this.topic_ic = topic_ic;
    }

    public String getQue_count() {
        return que_count;
    }

    public void setQue_count(String que_count) {
        this.que_count = que_count;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTotal_sheets() {
        return total_sheets;
    }

    public void setTotal_sheets(String total_sheets) {
        this.total_sheets = total_sheets;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getTest_date() {
        return test_date;
    }

    public void setTest_date(String test_date) {
        this.test_date = test_date;
    }
}
