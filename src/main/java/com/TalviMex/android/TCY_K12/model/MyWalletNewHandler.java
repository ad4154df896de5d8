/*
 * Holds one wallet product as plain string fields with accessors and no checks or defaults, so any
 * unset field reads null.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * A bought product listed in the wallet.
 */
public class MyWalletNewHandler {
    /**
     * test_count is stored as a string, so code that wants to compare or add counts must parse it
     * first.
     */
    String product_id, product_name, test_type, order_id, order_date, test_count;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getTest_count() {
        return test_count;
    }

    public void setTest_count(String test_count) {
        this.test_count = test_count;
    }
}
