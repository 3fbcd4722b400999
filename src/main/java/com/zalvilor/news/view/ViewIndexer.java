package com.zalvilor.news.view;

import android.view.View;

public interface ViewIndexer {
    /**
     * Returns the index of the given child view.
     */
    int indexOf(View child);
}
