/*
 * Holds one rating feedback option as plain fields set through setters, with no checks.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * One feedback option offered for a test rating.
 */
public class RateTestHandler {
    int id, rating, is_mock;
    String feedback_txt;
    /**
     * Starts false, so an option is unticked until setChecked(true) is called.
     */
    boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public void setFeedback_txt(String feedback_txt) {
        this.feedback_txt = feedback_txt;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
