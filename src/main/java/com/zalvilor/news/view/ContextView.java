package com.zalvilor.news.view;

import android.content.Context;

/**
 * has context and can be notified
 */
public interface ContextView extends Notifiable{
    /**
     * Returns the Android Context that this view belongs to.
     */
    Context getContext();
}
