package com.TalviMex.android.TCY_K12.Customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom and pan image view of the answer-sheet pages; it works as TouchImageView does.
 */
public class TouchImageViewNew2 extends TouchImageView {

    public TouchImageViewNew2(Context context) {
        super(context);
    }

    public TouchImageViewNew2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageViewNew2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
