/*
 * Holds one bought pack as plain string fields with getter and setter pairs and no checks or
 * defaults.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * A bought pack, as read from My_Packs_table.
 */
public class MyPacksHandler {
    /**
     * orderDate is kept as a string, so any parsing or formatting of it is up to the code that
     * reads it.
     */
    String productName, id, testType, orderDate, orderId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
