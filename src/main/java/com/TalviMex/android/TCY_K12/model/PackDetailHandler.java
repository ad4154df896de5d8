package com.TalviMex.android.TCY_K12.model;

public class PackDetailHandler {

    String subject_name;
    /**
     * The four counts are stored as given; no setter rejects negative values.
     */
    int objective, hlt, flt, chapterwise;

    public void setSubject_name(String subject_name){
        this.subject_name=subject_name;
    }

    public void setObjective(int objective){
        this.objective=objective;
    }

    public void setHlt(int hlt){
        this.hlt=hlt;
    }

    public void setFlt(int flt){
        this.flt=flt;
    }

    public void setChapterwise(int chapterwise){
        this.chapterwise=chapterwise;
    }

    public String getSubject_name(){
        return subject_name;
    }

    public int getObjective(){
        return objective;
    }

    public int getHlt(){
        return hlt;
    }

    public int getFlt(){
        return flt;
    }

    public int getChapterwise(){
        return chapterwise;
    }

}
