package com.TalviMex.android.TCY_K12.materialshowcase.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a showcase highlights, in window coordinates.
 */
public interface Target {
    /**
     * Centre of the target.
     */
    Point getPoint();

    Rect getBounds();
}
