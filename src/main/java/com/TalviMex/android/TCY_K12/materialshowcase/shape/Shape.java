/*
 * Contract for a highlight outline that draws at a point with padding, resizes from a Target, and
 * reports its size.
 */
package com.TalviMex.android.TCY_K12.materialshowcase.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.TalviMex.android.TCY_K12.materialshowcase.target.Target;

public interface Shape {
    void draw(Canvas canvas, Paint paint, int x, int y, int padding);
    void updateTarget(Target target);
    int getWidth();
    int getHeight();
}
