package com.zalvilor.news.view;

import android.view.View;

public interface ViewIndexer {
    /**
     * Sets what a click on the home screen's floating button does on this tab; returns the tab's
     * own number.
     */
    int bindFab(View fab);
}
