/*
 * Shows one news item in a WebView that the fragment builds itself, and chooses between the item's
 * own URL and a bundled newspaper page. The News item and an index live in the arguments Bundle,
 * which getNews, setNews and getViewId read and write, so a fetched item replaces the shown one in
 * place. Once the view exists, loadContent picks the page. When the index is positive, onStart
 * then asks the PdfPresenter for today's issue, and onResponse stores the first returned item and
 * reloads on the UI thread. After each page finishes loading, the client calls startGenerateHtml
 * in that page with server, version, device and news id values.
 */
package com.zalvilor.news.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;

import com.zalvilor.news.MainActivity;
import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.bean.Count;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.presenter.PdfPresenter;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ServerConfig;
import com.zalvilor.news.view.LoadController;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.ProgressHost;
import com.zalvilor.news.view.ProgressTarget;
import com.zalvilor.news.view.Refreshing;
import com.zalvilor.news.view.ViewIndexer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WebViewFragment extends BaseFragment implements ViewIndexer, ProgressHost, Refreshing {
    private HybridNewsFragment.GenerationTimeoutHandler timeoutHandler;
    private WebView webView;
    private PdfPresenter dataPresenter;
    /**
     * Last date sent to the presenter, in FileUtils.formatDate form. The date picker compares
     * against it to skip a request for the same day.
     */
    private String selectedDate;

    private Logger logger = Logger.withTag("web_test");

    /**
     * getViewId reads back "data" and getNews reads back "data_bundle", so these keys must stay in
     * step with those methods.
     */
    public static WebViewFragment newInstance(int index, News news) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data", index);
        bundle.putSerializable("data_bundle", news);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeoutHandler = new HybridNewsFragment.GenerationTimeoutHandler(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is the whole content view and no layout is inflated, so getView() returns
        // this same WebView.
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the javascript: call made in onPageFinished to run.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String ip = ServerConfig.getBackupIp();
                int port = ServerConfig.getBackupPort();
                // Stays 0 if the package lookup fails, and the call still goes out with that
                // value.
                int version = 0;
                // version
                PackageManager pm = getActivity().getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    version = pi.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                //imei
                Count count = DataProvider.getInstance(getContext()).getCount();
                String imei = count.getImei();

                view.loadUrl(String.format("javascript:startGenerateHtml(\"%s\",%d,%d,\"%s\",%d,\"%s\",\"%s\",%d)",
                        escapeJsString(ip), port, version, escapeJsString(imei), 1,
                        escapeJsString(getNews().getNid())/*News id*/, "", (byte) 5));
            }
        });

        // CoordinatorLayout params carry the AppBarLayout behavior, which only takes effect when
        // the parent is a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(new AppBarLayout.Behavior());
        webView.setLayoutParams(layoutParams);

        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof LoadController) {
            LoadController activity = (LoadController) getActivity();
            // Only hosts that implement LoadController get the toolbar colours set.
            activity.setupToolbar(Color.parseColor("#90000000"), getResources().getColor(R.color.Grey_100));
        }
        // Created after onViewCreated has already run loadContent, which does not need it. Because
        // of this order, refresh checks for null.
        dataPresenter = new PdfPresenter(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadContent();
    }

    private News getNews() {
        return (News) getArguments().getSerializable("data_bundle");
    }

    private static String escapeJsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_' || c == ':' || c == '/') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    public void loadContent() {
        News news = getNews();
        // Does nothing until getView() returns a value and a news item is stored.
        if (getView() == null || news == null) {
            return;
        }
        // The bundled newspaper page is used as soon as one resource URL looks like an image file.
        // With no resources, or none that are images, the item's own URL is loaded.
        List<Resource> resourceList = news.getImages();
        boolean isWeb = true;
        for (Resource resource : resourceList) {
            if (FileUtils.isImageFile(resource.getNrurl())) {
                isWeb = false;
                break;
            }
        }

        if (isWeb) {
            loadNewsUrl(news);
        } else {
            webView.loadUrl("file:///android_asset/news/newspaper.html");
        }
    }

    private void loadNewsUrl(News news) {
        // PDF URLs are not loaded in the WebView. The user gets a message instead and the current
        // page stays.
        if (FileUtils.isPdfFile(news.getNurl())) {
            showMessage(R.string.can_not_open_pdf_in_web);
        } else {
            webView.loadUrl(news.getNurl());
        }
    }

    @Override
    public ProgressTarget getProgressView() {
        return null;
    }

    @Override
    public void onStart(int state) {

    }

    @Override
    public void onFinish(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // refresh also checks getViewId() > 0, so this check only avoids the call.
        if (getViewId() > 0) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof LoadController) {
            ((LoadController) getActivity()).showToolbarIfNeeded();
        }
    }

    protected void setNews(News news) {
        // Writes into the same arguments Bundle that getNews and detailClickListener read, so
        // later loads use the new item.
        getArguments().putSerializable("data_bundle", news);
    }

    @Override
    public void onResponse(Response response) {
        // Expects the response object to be a list of News and uses only its first entry.
        ArrayList<News> newsList = (ArrayList<News>) response.getObj();
        final News news = newsList.get(0);
        setNews(news);
        // loadContent touches the WebView, so it goes through runOnUiThread, which runs it at once
        // when already on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        });
    }

    @Override
    public boolean isRefreshing() {
        // Steps the WebView back one page and returns true when it has history. It returns false
        // and does nothing when there is no history or the view is not built yet.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void stopRefreshing() {
        // Reloads the item's own URL, or shows the PDF message, even when loadContent had chosen
        // the bundled page.
        loadNewsUrl(getNews());
    }

    @Override
    public void refresh() {
        // dataPresenter is created in onActivityCreated(...), so calls that come earlier do nothing.
        if (dataPresenter != null && getViewId() > 0) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0, so 1 is added: January gives MONTH 0 and is passed on as
            // 1.
            selectedDate = FileUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), true, "");
            // Today's date is stored first, so a later pick of the same day in the date picker
            // sends no new request.
            dataPresenter.requestPdf(selectedDate);
        }
    }

    @Override
    public int getViewId() {
        // Gives 0 when no index was stored, which makes onStart and refresh skip the request.
        return getArguments().getInt("data");
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // The dialog opens on today's date rather than on selectedDate.
            new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picker's month is also zero-based, so 1 is added as in refresh.
                    String date = FileUtils.formatDate(year, month + 1, dayOfMonth, true, "");
                    // Picking the date that was already requested sends nothing.
                    if (!date.equals(selectedDate)) {
                        selectedDate = date;
                        dataPresenter.requestPdf(selectedDate);
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    /**
     * 打开内页点按监听
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the Bundle directly, so an item stored by setNews is the one opened.
            News news = (News) getArguments().getSerializable("data_bundle");
            if (null != news) {
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                // Only the news id is passed, under the extra key "data".
                intent.putExtra("data", news.getNid());
                startActivity(intent);
            } else {
                showMessage(R.string.no_data_for_show);
            }
        }
    };
    /**
     * 全屏触发监听
     */
    private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                // Looks the view up from the root of the clicked button. Only INVISIBLE expands
                // the buttons, while VISIBLE or GONE collapses them.
                if (v.getRootView().findViewById(R.id.fullscreen_in_paper).getVisibility() == View.INVISIBLE) {
                    // Hands over the date and detail listeners, so the expanded buttons open the
                    // date picker and the detail screen.
                    activity.expandFabs(dateClickListener, detailClickListener);
                } else {
                    activity.collapseFabs();
                }
            }
        }
    };

    @Override
    public int bindFab(View fab) {
        // Every button passed in gets the fullscreen toggle, and the result is always 1.
        fab.setOnClickListener(fullscreenClickListener);
        return 1;
    }

    /**
     * The host activity has to implement Notifiable, since it is cast without a check.
     */
    @Override
    public void showMessage(int resId) {
        ((Notifiable) getActivity()).showMessage(resId);
    }
}
