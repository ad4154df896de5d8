package com.TalviMex.android.TCY_K12.model;

public class SaveCurrentState {

    private String section="";
    private String attempt="";
    private int resId=0;

    /**
     * setSectionNumber and getSectionName both use the section field, so whatever is stored under
     * one name is returned under the other.
     */
    public void setSectionNumber(String sectionNumber){
        this.section=sectionNumber;
    }

    public String getSectionName(){
        return section;
    }

    public void setAttempt(String attempt){
        this.attempt=attempt;
    }

    public String getAttempt(){
        return attempt;
    }

    /**
     * setImage and getImage store and return resId unchanged, with no check on the value.
     */
    public void setImage(int resId){
        this.resId=resId;
    }

    public int getImage(){
        return resId;
    }
}
