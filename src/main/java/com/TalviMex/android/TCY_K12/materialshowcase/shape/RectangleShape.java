/*
 * Draws a rectangle centred on a given point, sized either from fixed dimensions or from a
 * target's bounds. The constructors and updateTarget set width and height, then call init to
 * rebuild rect around the origin. draw shifts that rect to the point and widens it by padding on
 * every side. fullWidth sets width to Integer.MAX_VALUE in place of the bounds width.
 */
package com.TalviMex.android.TCY_K12.materialshowcase.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.TalviMex.android.TCY_K12.materialshowcase.target.Target;

public class RectangleShape implements Shape {

    private boolean fullWidth = false;
    private int width = 0, height = 0;
    private Rect rect;
    private boolean adjustToTarget = true;

    public RectangleShape(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    public RectangleShape(Rect bounds, boolean fullWidth) {
        this.fullWidth = fullWidth;
        this.height = bounds.height();

        if (fullWidth) {
            this.width = Integer.MAX_VALUE;
        } else {
            this.width = bounds.width();
        }

        init();
    }

    public RectangleShape(Rect bounds) {
        this(bounds, false);
    }

    public boolean isAdjustToTarget() {
        return adjustToTarget;
    }

    public void setAdjustToTarget(boolean adjustToTarget) {
        this.adjustToTarget = adjustToTarget;
    }

    private void init() {
        // Halves use integer division, so an odd size loses a pixel: width 101 gives -50 to 50, a
        // span of 100.
        this.rect = new Rect(-width / 2, -height / 2, width / 2, height / 2);
    }


    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
        // A width or height below 2 leaves rect empty, because 1/2 and -1/2 are both 0 in Java, so
        // nothing is drawn.
        if (!rect.isEmpty()) {
            canvas.drawRect(x + rect.left - padding, y + rect.top - padding, x + rect.right + padding, y + rect.bottom + padding, paint);
        }
    }

    @Override
    public void updateTarget(Target target) {
        // When adjustToTarget is false, the target is ignored and the size set at construction
        // stays.
        if(adjustToTarget) {
            Rect targetBounds = target.getBounds();
            this.height = targetBounds.height();

            if (this.fullWidth) {
                this.width = Integer.MAX_VALUE;
            } else {
                this.width = targetBounds.width();
            }

            init();
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
