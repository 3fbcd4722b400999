package com.zalvilor.news.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.Count;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.presenter.RequestPresenter;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ServerConfig;
import com.zalvilor.news.view.LoadController;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PagedView;
import com.zalvilor.news.view.Refreshing;

/**
 * Shows one news item in a WebView. It loads a bundled HTML page, then calls the page's
 * startGenerateHtml script with server, app and device values. It can also switch to the article's
 * own URL.
 */
public class HybridNewsFragment extends Fragment implements PagedView {

    private Logger logger = Logger.withTag("web_test");
    private WebView webView;
    private RequestPresenter presenter;


    /**
     * A null news item gets a NullDataFragment with the no_data_for_show message, so every
     * HybridNewsFragment built here carries a News under "data".
     */
    public static Fragment newInstance(News news) {
        Fragment fragment;
        if (news == null) {
            fragment = NullDataFragment.newInstance(R.string
                            .no_data_for_show, -1
            );
        } else {
            fragment = new HybridNewsFragment();
            Bundle args = new Bundle();
            args.putSerializable("data", news);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RequestPresenter(this);
        timeoutHandler = new GenerationTimeoutHandler(this,this);
    }


    /**
     * Writes back under the same "data" key that getNews reads, so later reloads pick up the new
     * content.
     */
    protected void setNews(News news) {
        getArguments().putSerializable("data",news);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the "generating" snackbar, if one was created, so it does not outlive this
        // fragment.
        onFinish(0x00);
    }

    private Snackbar snackbar;
    private News getNews() {
        return (News) getArguments().getSerializable("data");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoadController)getActivity()).setupToolbar(Color.parseColor("#70000000"),
                getResources().getColor(R.color.Grey_100)
        );

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        PackageManager manager = getActivity().getPackageManager();
        // Stays 0 if the package lookup fails; the script still receives that value.
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Count count = DataProvider.getInstance(getContext()).getCount();
        // Built once per view. The arguments in order are backup IP, backup port, versionCode,
        // IMEI, then fixed values with the news id among them. String values are placed inside
        // double quotes as they are.
        final String url = String.format("javascript:startGenerateHtml(\"%s\",%d,%d,\"%s\",%d,\"%s\",\"%s\",%d)",
                ServerConfig.getBackupIp(), ServerConfig.getBackupPort(),version, count.getImei(), 1, getNews().getNid(), "",(byte) 5
        );
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                logger.verbose("load page");
                // Only the bundled page gets the call; the article's own page loaded by setPage
                // does not.
                if (loadedUrl.startsWith("file:///")) {
                    view.loadUrl(url);
                }
            }

        });
        webView.setWebChromeClient(new FileChooserClient());
        return webView;
    }

    private ValueCallback<Uri> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 matches the chooser started in FileChooserClient. Lollipop and later use
        // the Uri[] callback, older versions the single-Uri one. Each callback is cleared after
        // use so a result is delivered once, and a null callback means no chooser is pending.
        if(requestCode == 1) {
            if (DeviceUtil.isLollipopOrLater()) {
                if (null == filePathCallbacks) return;
                filePathCallbacks.onReceiveValue(WebChromeClient.FileChooserParams
                        .parseResult(resultCode, intent));
                filePathCallbacks = null;
            } else {
                if (null == filePathCallback) return;
                // A cancelled or empty result still passes null, so the page's pending chooser
                // gets an answer.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getNews() != null) {
            logger.verbose("news is not null after view is created,content "
                    +getNews().getNcontent());
        }
        loadHtml();

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(getClass().getCanonicalName() + " onResume");
        ((LoadController)getActivity()).showToolbarIfNeeded();

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 0 means no animation was supplied, so fade in or out is used instead.
        if (nextAnim == 0) {
            nextAnim = enter ? R.anim.fade_in : R.anim.fade_out;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug(getClassName() + " onAnimationStart");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.debug(getClassName() + " onAnimationRepeat");

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug(getClassName() + " onAnimationEnd");

            }
        });
        return animation;
    }




    public String getClassName() {
        return getClass().getCanonicalName();
    }


    //1:小，2：正常，3：较大，4：超大
    public void setTextSize(int value) {
        WebSettings settings = webView.getSettings();
        switch (value) {
            case 1:
                settings.setTextZoom(75);
                break;
            case 2:
                settings.setTextZoom(100);

                break;
            case 3:
                settings.setTextZoom(115);

                break;
            case 4:
                settings.setTextZoom(125);

                break;
        }

    }
    private GenerationTimeoutHandler timeoutHandler;

    public void loadHtml() {
        // Does nothing until both the view and the news item exist. Loading the page fires
        // onPageFinished, which injects the startGenerateHtml call.
        if (getView() != null && getNews() != null) {
            logger.verbose("update html ----------------------");
            webView.loadUrl("file:///android_asset/news/newspaper.html");

        }
    }

    @Override
    public void onResponse(Response response) {
        // Only one protocol is handled. A reply for a different news id is dropped, so a late
        // answer cannot overwrite this article.
        switch (response.getProtocol()) {
            case 33:
                News news = getNews();
                News resultNews = (News) response.getObj();
                if(resultNews.getNid().equals(news.getNid())) {
                    news.setNcontent(resultNews.getNcontent());
                    setNews(news);
                    // The WebView must be driven from the UI thread, so the reload is posted
                    // there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logger.verbose("update data from server -> "+getNews().getNcontent());
                            loadHtml();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable) getActivity()).showMessage(resId);
    }

    @Override
    public void onStart(int state) {
        // Created once and reused. The indefinite length keeps it up until onFinish. The isShown
        // check stops repeated calls from showing it again.
        if (snackbar == null) {
            snackbar = Snackbar.make(getActivity().findViewById(R.id.root_layout),
                    R.string.html_generating,Snackbar.LENGTH_INDEFINITE
            );
        }
        if (!snackbar.isShown()) {
            snackbar.show();
        }

    }


    @Override
    public void onFinish(int state) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public void stopRefreshing() {

    }

    @Override
    public void setPage(int position) {
        switch (position) {
            case 1:
                if (FileUtils.isHttpUrl(webView.getUrl())) {
                    showMessage(R.string.show_new_page);
                    loadHtml();
                } else if (webView.getUrl().startsWith("file:///")) {
                    webView.loadUrl(getNews().getNurl());
                    showMessage(R.string.show_old_page);
                }
        }
    }

    private ValueCallback<Uri[]> filePathCallbacks;

    class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Kept until the result handler delivers it. Returning true promises the page that the
            // callback will be called.
            filePathCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1
                    );
            return true;
        }
    }



    /**
     * Runs on the main looper. A message with what == 1 reports failure, stops refreshing and
     * clears generating. Other messages are consumed with no effect.
     */
    public static class GenerationTimeoutHandler {
        private final long delayMillis = 5000l;
        private final int state = 1;
        private Notifiable view;
        private Refreshing refreshing;
        private boolean generating = false;
        public GenerationTimeoutHandler(Notifiable view,Refreshing refreshing) {
            this.view = view;
            this.refreshing = refreshing;
        }



        private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        view.showMessage(R.string.failed_to_generate_html);
                        refreshing.stopRefreshing();
                        generating = false;
                        break;
                }
                return true;
            }
        });
    }


}
