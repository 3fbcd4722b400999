/*
 * Uploads a news written by the user. A background task re-encodes each attached image file as a
 * Base64 JPEG stored in the image's nrurl, in place. The same News is then delivered through the
 * DataProvider's ResultListener as protocol 9 with args 3 and 0, with this presenter as callback.
 * Every reply, including a failed encode turned into a protocol 9 reply, ends the view's progress
 * state and is passed to the view.
 */
package com.zalvilor.news.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.FullView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class NewsUploadPresenter extends BasePresenter implements ResponseCallback {

private FullView view;
/**
 * Assigned from the same getInstance call the base constructor makes; getDataProvider returns this
 * field.
 */
private DataProvider dataProvider;

public NewsUploadPresenter(FullView view) {
    super(view.getContext());
    this.view = view;
    dataProvider = DataProvider.getInstance(view.getContext());
}

public void uploadNews(final News news) {
    // The argument 3 matches args1 3 of the replies, which onResponse passes to onFinish.
    view.onStart(3);
    NewsEncodeTask task = new NewsEncodeTask(news, new ResponseCallback() {
        @Override
        public void onResponse(Response response) {
            // An image that did not encode ends the upload as a failed one (args1 3, args2 0).
            if (response.getWhat() != 10000) {
                NewsUploadPresenter.this.onResponse(new Response(response.getWhat(), (byte) 9, 3, 0, null, 0));
                return;
            }
            // The task's Response is not used otherwise; news itself is delivered as protocol 9
            // with args 3 and 0. By then each image's nrurl holds Base64 JPEG data, because the task changes
            // the same News object.
            dataProvider.getResultListener().deliver(
                    (byte) 9,
                    (byte) 3,
                    (byte) 0, news, asCallback());
        }
    });
    // Decoding and compressing images runs off the caller's thread; the callback, and so the
    // delivery, also runs on that thread.
    new Thread(task).start();

}

@Override
public void onResponse(Response response) {
    // Uses args1 of every reply, success or failure, so the view's upload state always ends.
    view.onFinish(response.getArgs1());
    view.onResponse(response);
}


public ResponseCallback asCallback() {
    return this;
}

public DataProvider getDataProvider() {
    return dataProvider;
}

private static class NewsEncodeTask implements Runnable {

    private static final int BUFFER_SIZE = 1024;
    /**
     * 512000 bytes; files larger than this are decoded with a sample size above 1.
     */
    private static final int MAX_BYTES = 500 * 1024; // 500 kilo bytes
    private final int minSampleSize = 1;
    private News news;
    private ResponseCallback callback;
    /**
     * Collects the JSON of the whole news and is handed in the success Response.
     */
    private ByteArrayOutputStream output;

    public NewsEncodeTask(News news, ResponseCallback callback) {
        this.news = news;
        this.callback = callback;
        output = new ByteArrayOutputStream();
    }

    @Override
    public void run() {
        // Without images the news is passed on unchanged and no JSON is written.
        if (news.getImages() == null || news.getImages().size() == 0) {
            callback.onResponse(new Response(10000, news));
        } else {
            for (int i = 0; i < news.getImages().size(); i++) {
                Resource resource = news.getImages().get(i);
                String nrurl = resource.getNrurl();
                File file = new File(nrurl);
                Logger.debug(String.format("file %s size is %d bytes", file.getName(), file.length()));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                Bitmap bitmap;
                if (file.length() > MAX_BYTES) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Uses integer division first: a 2,100,000-byte file gives 2100000/512000 = 4,
                    // sqrt 2.0, plus 1, so a sample size of 3; a 600,000-byte file gives 1, so 2.
                    int sampleSize = (int) (Math.sqrt(file.length() / MAX_BYTES) + 1);
                    options.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeFile(nrurl, options);
                    if (bitmap != null) {
                        Logger.debug(String.format("bitmap %s is compressed, size is %d bytes", file.getName(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() : bitmap.getByteCount()));
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(nrurl);
                }
                // A file that is gone or is no image cannot be sent.
                if (bitmap == null) {
                    // Stops at the first image that fails; images before it already hold Base64
                    // text instead of a path.
                    callback.onResponse(new Response(10003, null));
                    return;
                }
                // Every image, whatever its source format, is re-encoded as JPEG at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream); // 使用最高质量压缩
                // Replaces the file path with the encoded data on the shared News, so running the
                // task again would treat Base64 text as a path.
                resource.setNrurl(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            }
            Gson gson = new Gson();
            Logger.debug("start writing data to output stream," + System.currentTimeMillis());
            byte[] newsBytes = gson.toJson(news).getBytes();
            Logger.debug("news size " + newsBytes.length);
            output.write(newsBytes, 0, newsBytes.length);
            Logger.debug("write data to output stream complete," + System.currentTimeMillis());
            callback.onResponse(new Response(10000, output));
        }
    }
}
}
