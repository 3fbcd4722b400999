/*
 * Asks a LoadMoreListener for more items when a list stops scrolling near its end. onScrolled
 * records the last visible position on each scroll step, and onScrollStateChanged checks it once
 * scrolling turns idle, so a request fires at most once per settled scroll. The layout manager
 * must be a LinearLayoutManager.
 */
package com.zalvilor.news.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private int lastVisiblePosition;
    private LoadMoreListener listener;

    public LoadMoreScrollListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // True when the last visible index is within the final two items: with 20 items, positions
        // 18 and 19 qualify. A list with no attached children is skipped.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= totalItemCount - 2) {
            if (listener != null) listener.onLoadMore();
        }

    }
}
