package com.TalviMex.android.TCY_K12.testplatform;

/**
 * Holds section, attempt and an image resource id. The strings start empty and the id starts at 0,
 * so getters return null only if null was set.
 */
public class SaveCurrentState
{
    private String section = "";
    private String attempt = "";
    private int resId = 0;

    /**
     * setSectionNumber and getSectionName share the same field.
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

    public void setImage(int resId)
    {
        this.resId = resId;
    }

    public int getImage()
    {
        return resId;
    }
}
