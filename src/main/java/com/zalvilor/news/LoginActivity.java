/*
 * Hosts the account screens in one container under a toolbar whose up arrow acts as Back. The
 * "ex_data" extra of the starting Intent picks the fragment. "for_login" shows the login form, or
 * the profile of a User passed as "data", while "for_navigation" shows settings. ButterKnife binds
 * the toolbar before it is used, and showMessage shows a short toast from any thread.
 */
package com.zalvilor.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.LoginFragment;
import com.zalvilor.news.fragments.SettingFragment;
import com.zalvilor.news.fragments.UserProfileFragment;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.view.ContextView;

public class LoginActivity extends ThemableActivity implements ContextView {

    @Bind(R.id.mToolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Must follow setContentView, so the toolbar view exists to bind, and precede initToolbar,
        // which uses the field.
        ButterKnife.bind(this);
        initToolbar();
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String purpose = getIntent().getStringExtra("ex_data");
        if ("for_login".equals(purpose)) {
            User user = (User) getIntent().getSerializableExtra("data");
            if (user == null) {
                // The tag lets the login fragment be looked up later through the fragment manager.
                transaction.add(R.id.container, Fragment.instantiate(this, LoginFragment.class.getName()), "login_fragment_tag");
            } else {
                transaction.add(R.id.container, UserProfileFragment.newInstance(user));
            }
        } else if ("for_navigation".equals(purpose)) {
            transaction.add(R.id.container, Fragment.instantiate(this, SettingFragment.class.getName()));
        }
        // With any other purpose, or none, nothing is added and the container stays empty.
        transaction.commit();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(final int strId) {
        // Calls from other threads are posted to the UI thread, because the toast must be shown
        // from there.
        if (DeviceUtil.isMainThread()) {
            Toast.makeText(getContext(), strId, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), strId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
