package com.TalviMex.android.TCY_K12.model;

/**
 * One class choice on the first-run class screen. color is a "#RRGGBB" string that the
 * adapter parses for the radio tint and the bottom line.
 */
public class ClassSelectorHandler {
    String text, color;
    boolean checked;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
