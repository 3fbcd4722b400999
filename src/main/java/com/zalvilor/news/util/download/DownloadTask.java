/*
 * Downloads one URL on its own thread into a temporary file, which replaces the target file only
 * after a complete, uncancelled read. Progress reaches the DownloadListener as each buffer
 * arrives. At the end, if a callback is set, the listener hears the outcome and the callback gets
 * a Response with the target path. Every local failure and any external cancel() set the same
 * cancelled flag, which the read loop checks.
 */
package com.zalvilor.news.util.download;

import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.Cancellable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadTask extends Thread implements Cancellable{
    private ResponseCallback callback;
    private DownloadListener listener;
    /**
     * Written by cancel() from other threads and read by the loop in run, hence volatile.
     */
    private volatile boolean cancelled = false;
    private boolean succeeded = false;
    private String url;
    private String directory;
    private String fileName;
    private String extension;
    private InputStream input;
    private FileOutputStream output;

    public DownloadTask(DownloadListener listener, ResponseCallback callback, String url, String directory, String fileName, String extension) {
        this.callback = callback;
        this.listener = listener;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.extension = extension;
    }


    @Override
    public boolean cancel() {
        cancelled = true;
        succeeded = false;
        return true;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read are bounded (5 s), so a stalled server ends the download.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            File targetFile = new File(FileUtils.buildFilePath(directory, fileName, extension));
            // A stale target that can't be removed cancels the run, so the rename below is never
            // attempted over it.
            if (targetFile.exists()) {
                if (!targetFile.delete()) {
                    Logger.error("failed to delete existing file");
                    cancel();
                }
            }

            File tempFile = new File(FileUtils.buildTempFilePath(directory, fileName, extension));
            if (tempFile.exists()) {
                if (!tempFile.delete()) {
                    Logger.error("failed to delete existing file");
                    cancel();
                }
            }
            // false here means the temp file still exists, which happens when the delete above
            // failed; the run is then cancelled.
            if (!tempFile.createNewFile()) {
                Logger.error("unable to create temp file");
                cancel();
            }

            // openConnection alone sends nothing; the request goes out at getContentLength, so a
            // run cancelled during setup never contacts the server.
            if (!cancelled) {
                output = new FileOutputStream(tempFile);
                // -1 when the server sends no length; it is passed on as is, e.g. onProgress(1024,
                // -1).
                int length = connection.getContentLength();
                input = connection.getInputStream();

                byte[] buffer = new byte[1024];
                int count;
                int readBytes = 0;

                if (listener != null) listener.onContentLength(length);

                // cancelled is checked after each read returns, so a cancel during a read drops
                // that buffer unwritten and ends the loop.
                while ((count = input.read(buffer)) != -1 && !cancelled) {
                    output.write(buffer, 0, count);
                    readBytes += count;
                    if (listener != null) listener.onProgress(readBytes, length);
                }
            }

            if (!cancelled) succeeded = true;

            // The rename is tried only when nothing cancelled the download, so a partial file never
            // takes the target's place. A failed rename marks the download as failed.
            if (!cancelled && !tempFile.renameTo(targetFile)) {
                succeeded = false;
                Logger.error(String.format("unable to rename file from -> %s to %s", tempFile.getAbsolutePath(), targetFile.getAbsolutePath()));
            }
        } catch (MalformedURLException ex) {
            Logger.error(ex.getLocalizedMessage());
            cancel();
        } catch (IOException ex) {
            Logger.error(ex.getLocalizedMessage());
            cancel();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    Logger.debug(ex.getLocalizedMessage());
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Logger.error(ex.getLocalizedMessage());
                }
            }
        }

        // onFinished is nested under the callback check, so with no callback the listener is never
        // told the run ended.
        if (callback != null) {
            if (listener != null) listener.onFinished(succeeded);

            // 10000 on success, otherwise 10003; the path is the target's even when no file was
            // written there.
            Response response = new Response(succeeded ? 10000 : 10003,
                    FileUtils.buildFilePath(directory, fileName, extension));
            callback.onResponse(response);
        }
    }
}
