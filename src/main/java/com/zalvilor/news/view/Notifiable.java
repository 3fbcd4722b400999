package com.zalvilor.news.view;

public interface Notifiable {
    /**
     * Gives the view an int index.
     */
    void setIndex(int index);
}
