package com.zalvilor.news.view;

/**
 * Something with a refresh in progress that can be queried and stopped.
 */
public interface Refreshing {
    boolean isRefreshing();
    void stopRefreshing();
}
