/*
 * Shows a news article in a WebView built from a bundled HTML page. onCreate asks RequestPresenter
 * for the article content by nid; onResponse copies matching content into the stored news and
 * loads the page on the UI thread. The page's scripts call the "news" JavaScript bridge to fetch
 * the news as JSON and to show or hide a progress Snackbar.
 */
package com.zalvilor.news.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.presenter.RequestPresenter;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.FullView;
import com.zalvilor.news.view.LoadController;
import com.zalvilor.news.view.Notifiable;

/**
 * The news object lives in the fragment arguments under "data", which getNews, saveNews and the
 * JavaScript bridge all share.
 */
public class WebForTest extends Fragment implements FullView {
    private Logger logger = Logger.withTag("web_test");
    private WebView webView;
    private Snackbar snackbar;
    private RequestPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RequestPresenter(this);
        // The request is sent before any view exists; loadHtml checks getView() for the case where
        // the response arrives first.
        presenter.sendRequest(getNews().getNid());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Zoom is enabled but the on-screen zoom buttons are hidden, leaving pinch-zoom only.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient());
        // bridge exposed to the page's scripts as "news"
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void log(String txt) {
                logger.verbose(txt);
            }

            @JavascriptInterface
            public void error(String txt) {
                logger.info(txt);
            }

            @JavascriptInterface
            public String loadNews() {
                String json = null;
                if (getNews() != null) {
                    showProgress();
                    Gson gson = new Gson();
                    json = gson.toJson(getNews());
                }
                return json;
            }

            @JavascriptInterface
            public void imgClicked(String imageId) {
                logger.verbose("image clicked");
            }

            @JavascriptInterface
            public void showProgress() {
                // Bridge calls reuse the FullView callbacks, with 0 as the state argument, which
                // both ignore.
                onStart(0);
            }

            @JavascriptInterface
            public void stopProgress() {
                onFinish(0);
            }
        }, "news");
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof LoadController) {
            ((LoadController) getActivity()).setupToolbar(Color.parseColor("#90000000"), getResources().getColor(R.color.Grey_100));
        }
    }

    public void loadHtml() {
        // When there is no news or getView() is null, the page is not loaded and the fetched content
        // waits in the arguments.
        if (getView() != null && getNews() != null) {
            // The asset page is expected to pull its data back through the bridge's loadNews
            // rather than receiving it in the URL.
            webView.loadUrl("file:///android_asset/news/newspaper.html");
        }
    }

    @Override
    public void onStart(int state) {
        // The Snackbar is created once and reused; LENGTH_INDEFINITE keeps it visible until
        // onFinish dismisses it.
        if (snackbar == null)
            snackbar = Snackbar.make(getActivity().findViewById(R.id.root_layout), R.string.html_generating, Snackbar.LENGTH_INDEFINITE);
        // Skips re-showing when repeated loadNews or showProgress calls arrive while it is already
        // visible.
        if (!snackbar.isShown())
            snackbar.show();
    }

    @Override
    public void onFinish(int state) {
        if (snackbar != null)
            snackbar.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof LoadController) {
            ((LoadController) getActivity()).showToolbarIfNeeded();
        }
    }

    protected void saveNews(News news) {
        getArguments().putSerializable("data", news);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress Snackbar so it does not stay up after the fragment leaves the
        // screen.
        onFinish(0);
    }

    private News getNews() {
        return (News) getArguments().getSerializable("data");
    }

    @Override
    public void onResponse(Response response) {
        // Only protocol 33 responses are handled, and only when their nid matches the stored news;
        // other responses are dropped.
        if (response.getProtocol() == 33) {
            News storedNews = getNews();
            News receivedNews = (News) response.getObj();
            if (receivedNews.getNid().equals(storedNews.getNid())) {
                storedNews.setNcontent(receivedNews.getNcontent());
                // Writing the updated news back under "data" is what lets loadNews return the
                // fetched content.
                saveNews(storedNews);

                // Posted to the UI thread because WebView calls must run there, and the response
                // may arrive on another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHtml();
                    }
                });
            }
        }
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable) getActivity()).showMessage(resId);
    }
}
