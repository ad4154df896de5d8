/*
 * Holds a product's name, description, amount and id as Strings, three int counts, and a JSONArray
 * of subjects. Every accessor only stores or returns a field.
 */
package com.TalviMex.android.TCY_K12.model;

import org.json.JSONArray;

public class BuyProductHandler {
    String amount;
    String productName;
    String description;
    /**
     * paper_checks, objective and subjective read 0 until set.
     */
    int paper_checks;
    int objective;
    int subjective;
    /**
     * setSubjects keeps the given JSONArray reference itself, so later changes to that array also
     * show through getSubjects.
     */
    JSONArray subjects;
    String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSubjects(JSONArray subjects) {
        this.subjects = subjects;
    }

    public void setSubjective(int subjective) {
        this.subjective = subjective;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPaper_checks(int paper_checks) {
        this.paper_checks = paper_checks;
    }

    public void setObjective(int objective) {
        this.objective = objective;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public JSONArray getSubjects() {
        return subjects;
    }

    public int getSubjective() {
        return subjective;
    }

    public String getProductName() {
        return productName;
    }

    public int getPaper_checks() {
        return paper_checks;
    }

    public int getObjective() {
        return objective;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

}
