package com.TalviMex.android.TCY_K12.listeners;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows a list's scrolling to slide a toolbar out of sight and back. While the list moves,
 * onMoved gets how far the toolbar is pushed up, from 0 up to the toolbar height. When the list
 * stops, the toolbar settles: onHide when it is more than half way out, otherwise onShow.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private final int toolbarHeight;
    private int toolbarOffset = 0;

    public HidingScrollListener(Context context) {
        TypedValue value = new TypedValue();
        int height = 0;
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // 56dp is the standard toolbar height, used when the theme does not give one.
        toolbarHeight = height > 0 ? height : (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        toolbarOffset = Math.max(0, Math.min(toolbarHeight, toolbarOffset + dy));
        onMoved(toolbarOffset);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (toolbarOffset > toolbarHeight / 2) {
            toolbarOffset = toolbarHeight;
            onHide();
        } else {
            toolbarOffset = 0;
            onShow();
        }
    }

    public abstract void onMoved(int distance);

    public abstract void onShow();

    public abstract void onHide();
}
