package com.TalviMex.android.TCY_K12.model;

/**
 * One month-wise report: the month shown in the list and the PDF link downloaded on tap.
 */
public class MonthWiseReportBean {
    String month, link;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
