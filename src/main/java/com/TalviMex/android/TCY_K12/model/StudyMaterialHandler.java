package com.TalviMex.android.TCY_K12.model;

/**
 * A study material file. ext is its extension without the dot; dwnload_status is 1 once
 * the file is on the device.
 */
public class StudyMaterialHandler {
    String date, id, link, ext, title;
    int dwnload_status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDwnload_status() {
        return dwnload_status;
    }

    public void setDwnload_status(int dwnload_status) {
        this.dwnload_status = dwnload_status;
    }
}
