/*
 * Holds one package offer as plain fields with getter and setter pairs and no checks.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * A package offered for a class. product_type 0 has one price; 1 and 2 have an online
 * (discounted) and a cash price. tryNow 1 shows the trial button.
 */
public class SelectPackageHandler {
    /**
     * Both prices are strings, so showing them needs no parsing, but any arithmetic on them must
     * parse first.
     */
    String id, description, productname, amount, discountamount;
    /**
     * Unset ints read 0, so a package left unset reads as type 0 with a single price, and tryNow
     * 0, which is not the value 1 that shows the trial button.
     */
    int product_type, tryNow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(String discountamount) {
        this.discountamount = discountamount;
    }

    public int getProduct_type() {
        return product_type;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public int getTryNow() {
        return tryNow;
    }

    public void setTryNow(int tryNow) {
        this.tryNow = tryNow;
    }
}
