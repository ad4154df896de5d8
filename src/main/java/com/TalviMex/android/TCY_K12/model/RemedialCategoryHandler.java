/*
 * Holds one remedial category's id and name as plain strings with accessors.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * A remedial test category; each becomes a tab.
 */
public class RemedialCategoryHandler {
    /**
     * The id is kept as a string, so it is passed on as given rather than parsed.
     */
    String category_id, category_name;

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
}
