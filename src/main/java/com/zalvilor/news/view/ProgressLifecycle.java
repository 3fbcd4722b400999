/*
 * Bounds of a progress run: the total at the start, a result code at the end.
 */
package com.zalvilor.news.view;

public interface ProgressLifecycle {
    void onStart(int total);
    void onFinish(int responseCode);
}
