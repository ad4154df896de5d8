/*
 * Stand-in for io.codetail.widget.RevealLinearLayout of the CircularReveal library, which no
 * registry here serves. MyPacks only finds it in its layout and keeps it, so it is a plain
 * LinearLayout that the layout inflater can build.
 */
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RevealLinearLayout extends LinearLayout {

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
