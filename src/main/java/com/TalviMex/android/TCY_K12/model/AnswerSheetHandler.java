/*
 * Pairs a sheet number, kept as a String, with an image path and a showloading int.
 */
package com.TalviMex.android.TCY_K12.model;

public class AnswerSheetHandler {
    String sheet_no;
    String image_path;
    /**
     * showloading starts at 1, so a new instance reports 1 until setShowloading changes it.
     */
    int showloading=1;

    public void setSheet_no(String sheet_no) {
        this.sheet_no = sheet_no;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getSheet_no() {
        return sheet_no;
    }

    public String getImage_path() {
        return image_path;
    }

    public int getShowloading() {
        return showloading;
    }

    public void setShowloading(int showloading) {
        this.showloading = showloading;
    }

}
