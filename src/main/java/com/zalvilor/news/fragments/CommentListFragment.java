/*
 * Shows the comments of one news item as a swipe-refreshable list built on ListDataFragment.
 * newInstance stores the news item and a request directive in the arguments. getNews reads the
 * item back for the header title, the selected item and the list title. After the base class
 * handles a response, a first argument of 1 makes the host update its comment badge on the UI
 * thread.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.adapter.BaseNewsAdapter;
import com.zalvilor.news.adapter.CommentAdapter;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.view.LoadController;

public class CommentListFragment extends ListDataFragment {
    private CommentAdapter dataSource;
    private SwipeRefreshLayout refresher;

    /**
     * A null news item yields a NullDataFragment with the invalid_data message instead, which is
     * why the return type is Fragment.
     */
    public static Fragment newInstance(News news) {
        Fragment fragment = null;

        if (news == null) {
            fragment = NullDataFragment.newInstance(R.string.invalid_data, -1);
        } else {
            fragment = new CommentListFragment();
            Bundle args = new Bundle();

            // The Bundle can be attached before it is filled because the fragment keeps that same
            // Bundle object, which the puts below then change.
            fragment.setArguments(args);
            args.putSerializable("ex_data", news);
            // Request directive for loading the news comments
            args.putInt("data", 65);
        }

        return fragment;
    }

    @Override
    public BaseNewsAdapter createAdapter() {
        // Created once, so repeated calls return the same adapter along with its contents.
        if (dataSource == null) {
            dataSource = new CommentAdapter(getContext());
        }
        return dataSource;
    }

    public News getNews() {
        // Relies on the arguments set in newInstance.
        return (News) getArguments().getSerializable("ex_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.comment_list, container, false);
        content.setBackgroundColor(getResources().getColor(R.color.rgb242));

        TextView newsTitle = (TextView) content.findViewById(R.id.news_title);
        newsTitle.setText(getString(R.string.comment_list_title_start) + " " + getNews().getNtitle());

        refresher = (SwipeRefreshLayout) content.findViewById(R.id.refresher);

        // refresher is assigned above, before the base onCreateView runs, so createRefreshLayout
        // returns the layout and not null if it is called during that call; the view the base
        // returns is not used.
        super.onCreateView(inflater, container, savedInstanceState);

        return content;
    }

    @Override
    public SwipeRefreshLayout createRefreshLayout() {
        return refresher;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoadController) getActivity()).showToolbarIfNeeded();
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        switch (response.getArgs1()) {
            case 1:
                // The badge update is posted to the UI thread, and skipped when the host is not a
                // LoadController.
                if (getActivity() instanceof LoadController) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LoadController) getActivity()).updateCommentBadge();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public Object getSelectedItem() {
        return getNews();
    }

    @Override
    public String getTitle() {
        // The news cache key after the fixed prefix gives each news item's comment list its own
        // title.
        return "r_comment" + getNews().getCacheKey();
    }
}
