/*
 * Shows the collected-article list under a toolbar whose up arrow closes the screen. When the data
 * provider has an account, the container gets a NewsListFragment; otherwise it gets a
 * NullDataFragment showing that the list cannot be fetched without account details. showMessage
 * shows a long Snackbar on the root layout and can be called from any thread.
 */
package com.zalvilor.news;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zalvilor.news.fragments.NewsListFragment;
import com.zalvilor.news.fragments.NullDataFragment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.view.ContextView;

public class CollectionActivity extends ThemableActivity implements ContextView {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);
        initToolbar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        DataProvider provider = DataProvider.getInstance(getContext());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both branches pass 512 to their fragment. The choice is made once, from hasAccount at
        // creation time, so an account added while this screen is open does not swap the fragment.
        if (provider.hasAccount()) {
            transaction.add(R.id.container, NewsListFragment.newInstance(512));
        } else {
            transaction.add(R.id.container, NullDataFragment.newInstance(R.string.cannot_fetch_collection_list_without_account_info, 512));
        }
        transaction.commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(final int strId) {
        // The Snackbar is built on the UI thread, so calls from other threads are handed to
        // runOnUiThread with the same message id.
        if (DeviceUtil.isMainThread()) {
            Snackbar.make(findViewById(R.id.root_layout), getString(strId), Snackbar.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(findViewById(R.id.root_layout), getString(strId), Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }
}
