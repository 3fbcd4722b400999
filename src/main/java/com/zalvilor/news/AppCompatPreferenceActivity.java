package com.zalvilor.news;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.d;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends Activity {

    private d delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().g();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().a();
    }

    public void setToolbar(Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().a(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().d();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().c();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().f();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().e();
    }

    private d getDelegate() {
        if (delegate == null) {
            delegate = d.a(this, null);
        }
        return delegate;
    }
}
