/*
 * Lists user comments on top of ListDataFragment. It supplies a CommentListAdapter and a
 * SwipeRefreshLayout, each created on the first request and reused afterwards. It returns
 * DataProvider's comment data as the selected item and builds a title from the view id.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;

import com.zalvilor.news.R;
import com.zalvilor.news.adapter.BaseNewsAdapter;
import com.zalvilor.news.adapter.CommentListAdapter;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.NewsTypeUtil;

public class UserCommentFragment extends ListDataFragment {
    private SwipeRefreshLayout refreshLayout;
    private CommentListAdapter adapter;

    public static UserCommentFragment newInstance(int viewId){
        UserCommentFragment userCommentFragment = new UserCommentFragment();
        Bundle args = new Bundle();
        args.putInt("data", viewId);
        userCommentFragment.setArguments(args);
        return userCommentFragment;
    }

    @Override
    public BaseNewsAdapter createAdapter() {
        // The same adapter is returned on every call, so list state survives repeated calls.
        if(adapter == null){
            adapter = new CommentListAdapter(getContext());
        }

        return adapter;
    }

    @Override
    public SwipeRefreshLayout createRefreshLayout() {
        if(refreshLayout == null){
            // Inflated without a parent on the first call only; later calls return the same
            // layout.
            refreshLayout = (SwipeRefreshLayout)LayoutInflater.from(
                    getContext()).inflate(R.layout.swipe_refresh_list, null);
        }

        return refreshLayout;
    }

    @Override
    public Object getSelectedItem() {
        return DataProvider.getInstance(getContext()).getCommentData();
    }

    @Override
    public String getTitle() {
        // The type name gets the prefix "r_", so a type name "X" gives "r_X".
        return "r_" + NewsTypeUtil.getTypeName(getViewId());
    }
}
