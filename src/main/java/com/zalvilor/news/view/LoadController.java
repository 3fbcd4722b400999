package com.zalvilor.news.view;

/**
 * A full view with explicit load start, success, failure and progress hooks.
 */
public interface LoadController extends FullView {
    void showProgress(int progress, int total);
    void onLoadStart();
    void onLoadSuccess();
    void onLoadFailed();
}
