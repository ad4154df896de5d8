/*
 * Pairs an int sheet number, which reads 0 until set, with a path String.
 */
package com.TalviMex.android.TCY_K12.model;

public class ImagePaths {
    int sheet_no;
    String path;

    public void setSheet_no(int sheet_no) {
        this.sheet_no = sheet_no;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSheet_no() {
        return sheet_no;
    }

    public String getPath() {
        return path;
    }
}
