package com.TalviMex.android.TCY_K12.model;

public class PtChapterHandler {

    String chapterName;
    String tagId, chapterId;
    /**
     * A test such as if (getSelected()) unboxes the value and throws NullPointerException while
     * selected is still null; Boolean.TRUE.equals(getSelected()) treats null as false.
     */
    Boolean selected;


    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }


    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
