package com.TalviMex.android.TCY_K12.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the end of the list comes within visibleThreshold rows of the first
 * visible row. The loading flag blocks repeat calls until the item count grows.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Starts at 1, so the first onLoadMore receives page 2.
     */
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // Loading ends only when the adapter holds more items than at the last load. If a load
        // adds nothing, no further pages are requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 20 items, 5 visible, first visible 13 gives 15 <= 15, which triggers a load.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore(current_page, (firstVisibleItem + visibleThreshold));
            CommonUtilities._Log(CommonUtilities.logs.e,"Position",""+(firstVisibleItem + visibleThreshold));
            loading = true;

        }
    }

    public abstract void onLoadMore(int current_page, int last_index);
}
