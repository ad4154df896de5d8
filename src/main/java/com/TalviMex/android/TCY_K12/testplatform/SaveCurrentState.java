/*
 * Plain state holder for one question in a test, used by the question palette. It stores a section
 * label, an attempt value, a drawable resource id, and the three palette flags. Strings default to
 * empty and ints to 0, so an unset holder reads as unattempted with no image.
 */
package com.TalviMex.android.TCY_K12.testplatform;

public class SaveCurrentState
{
    private String section = "";
    private String attempt = "";
    private int resId = 0;

    /**
     * Stores into the same field that getSectionName returns, so section number and name are one
     * value.
     */
    public void setSectionNumber(String section)
    {
        this.section = section;
    }

    public String getSectionName()
    {
        return section;
    }

    public void setAttempt(String attempt)
    {
        this.attempt = attempt;
    }

    public String getAttempt()
    {
        return attempt;
    }

    /**
     * Takes an Android resource id; 0 means no image has been set.
     */
    public void setImage(int resId)
    {
        this.resId = resId;
    }

    public int getImage()
    {
        return resId;
    }

    // Palette states of the design engine's question tracker (1 = set): visited and left
    // unanswered, flagged without an answer, flagged with an answer.
    private int not_answered = 0, mark_as_review = 0, mark_ans_review = 0;

    public void setNot_answered(int not_answered)
    {
        this.not_answered = not_answered;
    }

    public int getNot_answered()
    {
        return not_answered;
    }

    public void setMark_as_review(int mark_as_review)
    {
        this.mark_as_review = mark_as_review;
    }

    public int getMark_as_review()
    {
        return mark_as_review;
    }

    public void setMark_ans_review(int mark_ans_review)
    {
        this.mark_ans_review = mark_ans_review;
    }

    public int getMark_ans_review()
    {
        return mark_ans_review;
    }
}
