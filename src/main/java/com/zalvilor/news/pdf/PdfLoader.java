/*
 * Gets a PDF for a URI, from the cache or by download, and opens a PageRenderer on it.
 * downloadAndOpen maps the URI to cacheDir/pdf/<name>.pdf. When that file is missing it starts a
 * DownloadController into the same folder and still calls open at once, which then returns null
 * because the file is absent. When the download reports back through onResponse, a local broadcast
 * carries the saved path so a receiver can call open. The loading view and the downloader stay in
 * fields between startDownload and onResponse.
 */
package com.zalvilor.news.pdf;

import android.content.Context;
import android.content.Intent;

import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.download.DownloadController;
import com.zalvilor.news.view.ProgressTarget;

import java.io.File;
import java.io.IOException;

public class PdfLoader implements ResponseCallback{
    private Context context;
    private DownloadController downloader;
    private ProgressTarget loadingView;
    /**
     * download a pdf file and then use {@link PageRenderer} to render,if a [uri].pdf is exists,it will show directly.
     * @param uri pdf address
     * @param loadingView loading view
     * @return PageRender
     */
    public PageRenderer downloadAndOpen(String uri, Context context, ProgressTarget loadingView){
        this.context = context;
        String fullNamePdf = buildCachePath(uri,context);
        File pdfFile = new File(fullNamePdf);
        // Whether or not a download starts here, open runs right away on the same path.
        if (!pdfFile.exists()){
            startDownload(loadingView,uri,context.getCacheDir().getAbsolutePath(), DeviceUtil.fileNameFor(uri),".pdf");
        }
        return open(pdfFile.getAbsolutePath(),context);
    }

    /**
     * Example: cache dir /data/cache and name abc give /data/cache/pdf/abc.pdf. The separator
     * check avoids a doubled slash when the cache path already ends with one.
     */
    private String buildCachePath(String uri, Context context) {
        String fileName = DeviceUtil.fileNameFor(uri);
        Logger.debug(fileName);
        StringBuilder sb = new StringBuilder();
        String cachePath = context.getCacheDir().getAbsolutePath();
        sb.append(cachePath);
        if (!cachePath.endsWith(File.separator)){
            sb.append(File.separator);
        }
        sb.append("pdf").append(File.separator).append(fileName).append(".pdf");
        return sb.toString();
    }

    private void startDownload(final ProgressTarget loadingView, String uri, String path, String fileName, String ext) {
        this.loadingView = loadingView;
        downloader = new DownloadController(loadingView, this);
        // The folder is built the same way as in buildCachePath, so the finished file lands where
        // downloadAndOpen looks next time.
        downloader.startDownload(uri, path + File.separator + "pdf", fileName, ext,context);
    }

    @Override
    public void onResponse(Response response) {
        // The loading view is finished whatever the outcome.
        if (loadingView != null){
            loadingView.onFinish(0);
        }
        switch (response.getWhat()){
            // Only code 10000 sends a broadcast; any other code just ends the download.
            case 10000:
                Intent intent = new Intent("com.zalvilor.news.download.pdf.complete");
                intent.putExtra("mPath", (String) response.getObj());
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
        }
        downloader = null;
    }

    /**
     * use {@link PageRenderer} to render a pdf file,
     * {@link AndroidPdfRenderer} when the device supports it, or {@link MuPdfRenderer}.
     * @param path local path for pdf
     * @return PageRender
     */
    public PageRenderer open(String path, Context context){
        return createRenderer(new File(path), context);
    }

    /**
     * create a appropriate renderer for this device.
     * @param file pdf file
     * @return an new PdfRenderer
     */
    private PageRenderer createRenderer(File file, Context context) {
        // A missing file, including one that is still downloading, gives null.
        if (!file.exists())
            return null;
        // A file that does not open as a PDF gives no renderer, as a missing one does.
        try {
            if (DeviceUtil.supportsPdfRenderer()){
                return new AndroidPdfRenderer(file);
            }else {
                return new MuPdfRenderer(file, context);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
