/*
 * Holds one upcoming challenge as plain string fields with accessors and no checks.
 */
package com.TalviMex.android.TCY_K12.model;

/**
 * An upcoming challenge. total_timeleftinSec holds a whole number of seconds, which the
 * adapters count down.
 */
public class UpcomingChallengeHandler {
    /**
     * Every field, the seconds left included, is a string, so counting down means parsing
     * total_timeleftinSec to a number first.
     */
    String date, title, description, challenge_link, test_id, total_timeleftinSec, test_date_format;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChallenge_link() {
        return challenge_link;
    }

    public void setChallenge_link(String challenge_link) {
        this.challenge_link = challenge_link;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    /**
     * Returns the stored string unchanged; it does not shrink as time passes, so readers get the
     * count from when it was set.
     */
    public String getTotal_timeleftinSec() {
        return total_timeleftinSec;
    }

    public void setTotal_timeleftinSec(String total_timeleftinSec) {
        this.total_timeleftinSec = total_timeleftinSec;
    }

    /**
     * test_date_format is kept apart from date; setting one does not update the other.
     */
    public String getTest_date_format() {
        return test_date_format;
    }

    public void setTest_date_format(String test_date_format) {
        this.test_date_format = test_date_format;
    }
}
