package com.TalviMex.android.TCY_K12.utils;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A Scroller that takes DURATION milliseconds for every scroll, however far it goes, so a pager
 * using it always turns its pages at the same pace.
 */
public class FixedSpeedScroller extends Scroller {
    static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
