package com.zalvilor.news.view;

public interface Notifiable {
    /**
     * Shows the message of the given string resource.
     */
    void showMessage(int resId);
}
