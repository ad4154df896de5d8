/*
 * Pairs a filter name with a filter type; both Strings read null until set, and the class only
 * stores and returns them.
 */
package com.TalviMex.android.TCY_K12.model;

public class FilterOptionsHandler {

    String filter_name;
    String filter_type;

    public void setFilter_type(String filter_type) {
        this.filter_type = filter_type;
    }

    public void setFilter_name(String filter_name) {
        this.filter_name = filter_name;
    }

    public String getFilter_type() {
        return filter_type;
    }

    public String getFilter_name() {
        return filter_name;
    }
}
