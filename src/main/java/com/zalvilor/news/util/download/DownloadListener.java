/*
 * Reports a download task makes from its worker thread: size, progress, outcome.
 */
package com.zalvilor.news.util.download;

interface DownloadListener {
    void onContentLength(int length);
    void onProgress(int current, int total);
    void onFinished(boolean isSuccess);
}
