/*
 * A full view with refresh state whose current page can be set.
 */
package com.zalvilor.news.view;

public interface PagedView extends FullView, Refreshing {
    void setPage(int page);

}
