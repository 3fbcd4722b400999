/*
 * Something that can be asked to reload its content through refresh().
 */
package com.zalvilor.news.view;

public interface Refreshable {
    void refresh();
}
