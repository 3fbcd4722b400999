/*
 * Anything with an int id; UpdateTimer uses it to name its view in logs.
 */
package com.zalvilor.news.view;

public interface Identified {
    int getViewId();
}
