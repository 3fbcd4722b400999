package com.zalvilor.news.view;

/**
 * A full view that owns the toolbar: set up once, hidden, shown again, and the comment badge.
 */
public interface LoadController extends FullView {
    void setupToolbar(int textColor, int bgColor);
    void hideToolbar();
    void updateCommentBadge();
    void showToolbarIfNeeded();
}
