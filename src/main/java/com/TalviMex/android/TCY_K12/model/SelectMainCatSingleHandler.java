package com.TalviMex.android.TCY_K12.model;

/**
 * A main test category. status is "N" until chosen.
 */
public class SelectMainCatSingleHandler {
    String id, cat_name, status;

    public void setId(String id) {
        this.id = id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
