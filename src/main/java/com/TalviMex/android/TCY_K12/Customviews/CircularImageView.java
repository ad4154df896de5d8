package com.TalviMex.android.TCY_K12.Customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RoundedImageView whose corners meet: in a square view the picture is clipped to a circle.
 */
public class CircularImageView extends RoundedImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float cornerRadius(float width, float height) {
        return Math.min(width, height) / 2f;
    }
}
