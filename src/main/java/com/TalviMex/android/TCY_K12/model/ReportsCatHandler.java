package com.TalviMex.android.TCY_K12.model;

/**
 * A report category of the reports filter; id is its position in the list.
 */
public class ReportsCatHandler {
    String name;
    int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
