/*
 * Single-method callback, onUserChanged, taking one int argument.
 */
package com.zalvilor.news.view;

public interface PositionListener {
    void onUserChanged(int what);
}
