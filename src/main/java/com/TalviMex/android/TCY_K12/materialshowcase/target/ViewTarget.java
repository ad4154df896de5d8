/*
 * Locates a View in its window: getPoint returns its centre and getBounds its rectangle. Both read
 * getLocationInWindow on each call, so results follow the view's current position.
 */
package com.TalviMex.android.TCY_K12.materialshowcase.target;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewTarget implements Target {

    private final View mView;

    public ViewTarget(View v) {
        mView = v;
    }

    public ViewTarget(int viewId, Activity activity) {
        // The view must already be in this activity's layout, because findViewById returns null
        // when no view has the id.
        mView = activity.findViewById(viewId);
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // The centre uses laid-out sizes while getBounds uses measured sizes; left 40 and width
        // 100 give x 90.
        int x = location[0] + mView.getWidth() / 2;
        int y = location[1] + mView.getHeight() / 2;
        return new Point(x, y);
    }

    @Override
    public Rect getBounds() {
        final int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + mView.getMeasuredWidth(), location[1] + mView.getMeasuredHeight());
    }

}
