/*
 * Lists the items that belong to one News, with a header image and text taken from that News,
 * above a NewsListAdapter list. The inflated layout holds the refresher view, which the base
 * onCreateView collects through createRefreshLayout. For that reason the field is set before super
 * is called. getViewId yields the fixed id stored by newInstance.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.adapter.BaseNewsAdapter;
import com.zalvilor.news.adapter.NewsListAdapter;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.image.ImageLoader;

public class NewsGroupFragment extends ListDataFragment {
    /**
     * Kept separately from the base class's private field and returned by createRefreshLayout.
     */
    private SwipeRefreshLayout refreshLayout;
    private NewsListAdapter adapter;
    private ImageView imageView;
    private TextView textView;

    /**
     * The News goes under "ex_data"; "data" holds the id that getViewId reads back.
     */
    public static Fragment newInstance(News news) {
        NewsGroupFragment fragment = new NewsGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ex_data", news);
        bundle.putSerializable("data", 129);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseNewsAdapter createAdapter() {
        // Cached so a recreated view reuses the same adapter and its items.
        if(adapter==null) {
            adapter = new NewsListAdapter(getViewId(), getContext());
        }
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.news_group, container, false);
        imageView = (ImageView) result.findViewById(R.id.image);
        textView = (TextView) result.findViewById(R.id.text);
        refreshLayout=(SwipeRefreshLayout)result.findViewById(R.id.refresher);
        // The base class wires the RecyclerView inside refreshLayout. Its return value is ignored,
        // so the whole layout, header included, is shown.
        super.onCreateView(inflater, container, savedInstanceState);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no images the header image is hidden; otherwise only the first image's URL is
        // loaded.
        if(getNews().getImages()==null||getNews().getImages().size()==0){
            imageView.setVisibility(View.GONE);
        }else{
            ImageLoader.getInstance(getContext()).load(getNews().getImages().get(0).getNrurl(), imageView, this);
        }

        if(getNews().getNcontent()==null){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(getNews().getNcontent());
        }
    }

    @Override
    public SwipeRefreshLayout createRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public Object getSelectedItem() {
        return getNews();
    }

    @Override
    public String getTitle() {
        // For example, a News whose nid is 42 gives "r_newses_42".
        return "r_newses_" + getNews().getNid();
    }

    /**
     * Read from the arguments on each call, without caching.
     */
    private News getNews() {
        return (News) getArguments().getSerializable("ex_data");
    }
}
