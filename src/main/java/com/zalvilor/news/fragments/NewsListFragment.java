/*
 * Lists the news of one type, whose id is stored under "data" by newInstance and read back through
 * getViewId to build both the adapter and the title. The adapter and the refresh layout are cached
 * in fields, so later calls to the base onCreateView get the same instances.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;

import com.zalvilor.news.R;
import com.zalvilor.news.adapter.BaseNewsAdapter;
import com.zalvilor.news.adapter.NewsListAdapter;
import com.zalvilor.news.util.NewsTypeUtil;

/**
 * NewsListFragment代表一类News列表
 * 构造时需要传入ntid,代表该Fragment要显示的是哪类news
 */
public class NewsListFragment extends ListDataFragment {
    private NewsListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance(int ntid){
        Bundle bundle=new Bundle();
        bundle.putSerializable("data", ntid);//key-value，值目前是int,即type的整型值
        NewsListFragment newsListFragment=new NewsListFragment();
        newsListFragment.setArguments(bundle);
        return newsListFragment;
    }

    @Override
    public BaseNewsAdapter createAdapter(){
        if(adapter==null) {
            // Built once, for the type id held in the arguments.
            adapter = new NewsListAdapter(getViewId(), getContext());
        }
        return adapter;
    }

    @Override
    public SwipeRefreshLayout createRefreshLayout() {
        if (refreshLayout == null) {
            // Inflated without a parent; the base onCreateView returns it as the fragment's view.
            refreshLayout = (SwipeRefreshLayout) LayoutInflater.from(getContext()).inflate(R.layout.swipe_refresh_list, null);
        }
        return refreshLayout;
    }

    @Override
    public Object getSelectedItem() {
        // This list has no selected item.
        return null;
    }

    @Override
    public String getTitle() {
        // Prefix "r_" plus the type name for this fragment's id.
        return "r_"+ NewsTypeUtil.getTypeName(getViewId());
    }

}
