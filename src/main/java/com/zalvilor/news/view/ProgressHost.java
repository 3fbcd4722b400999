/*
 * A refreshable, identified full view exposing a ProgressTarget to report into.
 */
package com.zalvilor.news.view;

public interface ProgressHost extends Refreshable,FullView, Identified {
    ProgressTarget getProgressView();
}
