/*
 * Calls onLoadMore while the list scrolls down and its last items come near the screen, unless
 * DataLoading reports a load in progress or no more data.
 */
package com.norrelio.petevents;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;

public abstract class InfinityScrollListener extends RecyclerView.OnScrollListener {

    private final DataLoading mDataLoading;

    private final LinearLayoutManager mLayoutManager;

    /**
     * Example: 50 items, 8 on screen and first visible 36 give 42 <= 42, so loading starts; at
     * first visible 35, 42 <= 41 fails.
     */
    private static final int VISIBLE_THRESHOLD = 6;

    public InfinityScrollListener(DataLoading dataLoading, LinearLayoutManager layoutManager) {
        mDataLoading = Preconditions.checkNotNull(dataLoading);
        mLayoutManager = Preconditions.checkNotNull(layoutManager);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) return; // Ignore scrolling to top

        // onScrolled runs on every scroll step, so this check stops repeated requests while one is
        // running.
        if (mDataLoading.isLoadingData() || !mDataLoading.isThereMoreData()) return;

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
