/*
 * A context view told when a download starts and ends, with file and code.
 */
package com.zalvilor.news.view;

import java.io.File;

public interface DownloadView extends ContextView {

    void onDownloadStart();

    void onDownloadFinished(File downloadedFile,int responseCode);
}
