/*
 * Where progress is shown: start, updates, finish, and a Cancellable to stop the work.
 */
package com.zalvilor.news.view;

public interface ProgressTarget extends ProgressLifecycle {
    void setProgress(int progress, int max);
    void setCancelListener(Cancellable listener);
}
