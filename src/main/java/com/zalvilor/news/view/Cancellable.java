/*
 * Work that can be stopped; DownloadTask's cancel always answers true.
 */
package com.zalvilor.news.view;

public interface Cancellable {
    boolean cancel();
}
