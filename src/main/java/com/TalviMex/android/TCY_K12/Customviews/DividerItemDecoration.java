/*
 * Reserves space for a horizontal divider drawable above each row of a vertical RecyclerView list,
 * and paints the drawable there, with optional dividers above row 0 and below the last row.
 * getItemOffsets opens the gap in the layout and onDraw paints into that gap, using the same
 * dividerHeight and the same position rules. The two must stay in step, or dividers will cover
 * rows. A null drawable makes both do nothing.
 */
package com.TalviMex.android.TCY_K12.Customviews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider between the rows of a vertical list, and optionally above the first row and
 * below the last one. The divider is as high as the drawable's intrinsic height (1 pixel if it
 * has none).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    /**
     * One height serves both offsets and drawing. A drawable without an intrinsic height (which
     * reports -1) still gets a 1 px line.
     */
    private int dividerHeight() {
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views being removed or not yet bound report NO_POSITION, and they get no gap.
        int position = parent.getChildAdapterPosition(view);
        if (divider == null || position == RecyclerView.NO_POSITION)
            return;
        // Every row except the first gets a gap above it. Row 0 gets one only when
        // showFirstDivider is set.
        if (position > 0 || showFirstDivider)
            outRect.top = dividerHeight();
        // With 10 items, only position 9 gets the extra gap below.
        if (showLastDivider && position == state.getItemCount() - 1)
            outRect.bottom = dividerHeight();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null)
            return;
        // The divider spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position > 0 || showFirstDivider) {
                // The divider ends where the child's top margin begins, so it fills the gap from
                // getItemOffsets. For a child top of 100 with no margin and a height of 2, its
                // bounds run from 98 to 100.
                int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(c);
            }
            if (showLastDivider && position == state.getItemCount() - 1) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + height);
                divider.draw(c);
            }
        }
    }
}
