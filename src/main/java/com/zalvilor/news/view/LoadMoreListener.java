/*
 * Called by LoadMoreScrollListener when a list settles near its end.
 */
package com.zalvilor.news.view;

public interface LoadMoreListener {
    void onLoadMore();
}
