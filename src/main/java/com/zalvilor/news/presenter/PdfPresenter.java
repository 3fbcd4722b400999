/*
 * Fetches the day's news entry that holds a PDF and renders its pages into ImageViews. At most one
 * PageRenderer is open, because both open methods close the previous one first. loadPage renders
 * on a worker thread, and closeDocument shares the presenter's lock, so it cannot close a document
 * mid-render. Results are posted back to the UI thread, and the ProgressHost gets onStart and
 * onFinish around the work.
 */
package com.zalvilor.news.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.pdf.PageRenderer;
import com.zalvilor.news.pdf.PdfLoader;
import com.zalvilor.news.view.ProgressHost;

import java.util.ArrayList;

public class PdfPresenter extends BasePresenter implements ResponseCallback {
    private PdfLoader loader;
    private ProgressHost pdfView;
    private PageRenderer document;

    public PdfPresenter(ProgressHost pdfView) {
        super(pdfView.getContext());
        this.pdfView = pdfView;
        this.loader = new PdfLoader();
    }

    /**
     * Asks for news of type 4 for the given date; the answer arrives in onResponse.
     */
    public void requestPdf(String date) {
        dataProvider.requestNews(
                asListener(), (byte) 4, date);
    }

    public void openPdfFromUrl(String url) {
        closeDocument();
        document = loader.downloadAndOpen(url, pdfView.getContext(), pdfView.getProgressView());
    }

    public void openPdfFromFile(String filename) {
        closeDocument();
        document = loader.open(filename, pdfView.getContext());
    }

    public void loadPage(final int pageIndex, final ImageView imageView) {
        // The worker renders the document open now, and only while it is still the one shown:
        // closeDocument waits for a render under way.
        final PageRenderer shown = document;
        if (shown!=null) {
            pdfView.onStart(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap page;
                    synchronized (PdfPresenter.this) {
                        // A document swapped or closed since loadPage was called is skipped, so no
                        // page of a closed renderer is drawn.
                        if (shown != document) {
                            return;
                        }
                        page = shown.renderPage(pageIndex);
                    }
                    ((Activity)pdfView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.onFinish(0);
                            // The bitmap currently shown is recycled before the new page replaces
                            // it, which frees its memory at once instead of waiting for
                            // collection.
                            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                            if (drawable!=null) {
                                if (drawable.getBitmap()!=null) {
                                    drawable.getBitmap().recycle();
                                }
                            }
                            imageView.setImageBitmap(page);
                        }
                    });
                }
            }).start();
        }
    }
    
    public synchronized void closeDocument() {
        if (document!=null) {
            document.close();
            document = null;
        }
    }

    public PageRenderer getDocument() {
        return document;
    }

    @Override
    public void onResponse(Response response) {
        pdfView.onFinish(0);
        // A what of 10000 marks success. Only the first news item is kept as current, and an empty
        // list shows a no-data message instead.
        if (response.getWhat()== 10000) {
            @SuppressWarnings("unchecked")
            ArrayList<News> news = (ArrayList<News>) response.getObj();
            if (news.size()>0) {
                dataProvider.setCurrentNews(news.get(0));
                pdfView.onResponse(response);
            } else {
                pdfView.showMessage(R.string.no_data_for_show);
            }
        } else {
            // Other codes show a message only when getErrorMessageRes maps them to a resource; -1
            // means there is none.
            if (getErrorMessageRes(response.getWhat())!=-1) {
                pdfView.showMessage(getErrorMessageRes(response.getWhat()));
            }
        }
    }

    public ResponseCallback asListener() {
        return this;
    }
}
