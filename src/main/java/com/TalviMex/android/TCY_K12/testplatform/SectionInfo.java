/*
 * Holds one test section's settings as strings: name, question count, correct-answer mark,
 * negative mark and section time. Values are stored by setters and returned unchanged, and each
 * field is null until set.
 */
package com.TalviMex.android.TCY_K12.testplatform;

public class SectionInfo
{
    /**
     * Numeric values are kept as strings, so callers must parse them and handle null or malformed
     * text.
     */
    String name, quesCount, correctMark, negativeMark, secTime;

    public void setSectionName(String name)
    {
        this.name = name;
    }

    public void setQuesCount(String quesCount)
    {
        this.quesCount = quesCount;
    }

    public void setCorrectMark(String correctMark)
    {
        this.correctMark = correctMark;
    }

    public void setNegativeMark(String negativeMark)
    {
        this.negativeMark = negativeMark;
    }


    public void setSecTime(String secTime)
    {
        this.secTime = secTime;
    }

    public String getSectionName()
    {
        return name;
    }

    public String getQuesCount()
    {
        return quesCount;
    }

    public String getCorrectMark()
    {
        return correctMark;
    }

    public String getNegativeMark()
    {
        return negativeMark;
    }
}
