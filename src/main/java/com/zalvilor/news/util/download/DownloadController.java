/*
 * Connects a background download to a progress display: startDownload creates and starts a
 * DownloadTask with this object as its listener, and each length, progress and finish report is
 * forwarded to the ProgressTarget if one was given. The ResponseCallback goes to the task
 * unchanged. Before the first start getTask returns null and cancel does nothing.
 */
package com.zalvilor.news.util.download;

import android.content.Context;

import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.view.Cancellable;
import com.zalvilor.news.view.ProgressTarget;

public class DownloadController implements DownloadListener{
    private ProgressTarget target;
    private DownloadTask task;
    private ResponseCallback callback;

    public DownloadController(ProgressTarget target, ResponseCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    public void startDownload(String url, String directory, String fileName, String extension, Context context) {
        task = new DownloadTask(this, callback, url, directory, fileName, extension);
        task.start();
    }

    public Cancellable getTask() {
        return task;
    }

    @Override
    public void onContentLength(int length) {
        if (target != null) target.onStart(length);
    }

    @Override
    public void onProgress(int current, int total) {
        if (target != null) target.setProgress(current, total);
    }

    @Override
    public void onFinished(boolean isSuccess) {
        // The task calls this only when it has a callback; the target always gets 0, and the
        // outcome travels in the Response instead.
        if (target != null) target.onFinish(0);
    }

    public void cancel() {
        if (task != null) task.cancel();
    }

}
