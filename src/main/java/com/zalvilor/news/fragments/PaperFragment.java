/*
 * Shows a PDF newspaper in a ViewPager with one page per PDF page. When the arguments carry a
 * News, the PDF at its first image URL is opened; otherwise refresh requests today's paper, and
 * onResponse loads the first News of the reply. A download-complete local broadcast, heard from
 * onCreate until onDestroy, opens the file named in "mPath" and shows it. showPdf fills the
 * PhotoPagerAdapter with the page count and renders page 0, and later pages render as they are
 * selected.
 */
package com.zalvilor.news.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvilor.news.R;
import com.zalvilor.news.adapter.PhotoPagerAdapter;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.pdf.PageRenderer;
import com.zalvilor.news.presenter.PdfPresenter;
import com.zalvilor.news.transformer.ScalePageTransformer;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.LoadController;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.ProgressHost;
import com.zalvilor.news.view.ProgressTarget;
import com.zalvilor.news.view.custom.ProgressDialogView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 报纸的fragment
 */
public class PaperFragment extends Fragment implements ProgressHost {
    private ViewPager pager;
    private ProgressDialogView progressView;
    /**
     * Owns the open document, which onDestroy closes.
     */
    private PdfPresenter presenter;
    private BroadcastReceiver downloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new PdfPresenter(this);
        downloadReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("pdf download complete");
                // Opens the downloaded file first, so showPdf below finds a document.
                presenter.openPdfFromFile(intent.getStringExtra("mPath"));
                showPdf();
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.zalvilor.news.download.pdf.complete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver,filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity must implement LoadController, or the cast throws.
        super.onActivityCreated(savedInstanceState);
        ((LoadController)getActivity()).setupToolbar(Color.parseColor("#90000000"),getResources().getColor(R.color.Grey_100));
    }

    /**
     * Every resume calls showToolbarIfNeeded on the host, which hides nothing unless the host does
     * so.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((LoadController)getActivity()).showToolbarIfNeeded();
    }

    public static PaperFragment newInstance(News news) {
        PaperFragment fragment = new PaperFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", news);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.viewpager, null, false);
        pager =(ViewPager)result.findViewById(R.id.pager);
        pager.setPageTransformer(true, new ScalePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug("onPageSelected -> " + position);
                ImageView imageView = ((PhotoPagerAdapter) pager.getAdapter()).getView(position);
                presenter.loadPage(position, imageView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate, so a view made again still hears of the download.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        presenter.closeDocument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments at all, nothing is loaded.
        if(getArguments()!=null){
            News news=(News)getArguments().getSerializable("data");
            if(news!=null){
                // A News saved earlier by saveNews lands here on a recreated view, so the paper is
                // not requested again.
                loadNews(news);
            }else{
                refresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onFinish(0) does nothing here. The document stays open for the pages shown after a
        // resume; onDestroy closes it.
        onFinish(0);
    }

    @Override
    public void refresh() {
        // Without a news handed over (the home screen's paper tab), today's paper is requested.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; for example, March gives 2 + 1 = 3.
        presenter.requestPdf(FileUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), true, ""));
    }

    @Override
    public int getViewId() {
        // The same fixed id is stamped onto each loaded News as its ntid in loadNews.
        return 8;
    }

    protected void loadNews(News news){
        // Stored first so that a later onViewCreated takes the News path. The News must have at
        // least one image, since its first URL is the PDF.
        saveNews(news);
        news.setNtid(getViewId());
        presenter.openPdfFromUrl(news.getImages().get(0).getNrurl());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPdf();
            }
        });
    }

    private void showPdf() {
        PageRenderer document=presenter.getDocument();
        // When the document is not ready, nothing is shown; the download receiver calls this again
        // after opening the file.
        if(document!=null) {
            int pageCount = document.getPageCount();
            Logger.debug("pdf has " + pageCount + " pages");
            PhotoPagerAdapter adapter = (PhotoPagerAdapter) pager.getAdapter();
            // Created once and reused, so later calls only refill the pages.
            if (adapter == null) {
                adapter = new PhotoPagerAdapter(false);
                pager.setAdapter(adapter);
            }
            adapter.fillPhotos(pageCount, getContext(), null);
            ImageView imageView = adapter.getView(0);
            // Page 0 is rendered here because onPageSelected does not fire for the first page
            // shown.
            presenter.loadPage(0, imageView);
        }
    }

    @Override
    public void onStart(int total) {
    }

    @Override
    public void onFinish(int responseCode) {
    }

    protected void saveNews(News news) {
        // Overwrites the "data" entry that onViewCreated reads.
        getArguments().putSerializable("data", news);
    }

    @Override
    public ProgressTarget getProgressView() {
        // Created lazily once and reused for later downloads.
        if(progressView==null) {
            progressView = new ProgressDialogView(getContext(), getString(R.string.downloading),getString(R.string.download_pdf));
        }
        return progressView;
    }

    @Override
    public void showMessage(int resId) {
        // Skipped when the fragment is detached or the host is not Notifiable.
        if(isAdded()&&getActivity() instanceof Notifiable){
            ((Notifiable)getActivity()).showMessage(resId);
        }
    }

    @Override
    public void onResponse(final Response response) {
        // Only the first News in the response list is loaded, so the list must not be empty.
        // The reply comes on the client's thread; loadNews creates the progress dialog, which
        // needs the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNews((News)((ArrayList) response.getObj()).get(0));
            }
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        //未指定动画时默认淡入淡出
        if(nextAnim==0){
            if(enter){
                nextAnim=R.anim.fade_in;
            }
            else{
                nextAnim=R.anim.fade_out;
            }
        }
        // The listener below only logs each phase of the animation.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug("onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.debug("onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug("onAnimationEnd");
            }
        });
        return animation;
    }


}
