/*
 * Builds the tabbed home screen and runs its floating buttons. onCreate fills a TabPagerAdapter
 * with one fragment per shown news type, wires it to the ViewPager and TabLayout, and sends every
 * page change through attachFab. attachFab first hides the two small buttons, then lends the main
 * one to the new tab if that tab is a ViewIndexer. Tabs that need the small buttons call back into
 * showContributeFab or expandFabs. ProfilePresenter reports the user through onUserLoaded, and the
 * menu opens the profile, collection and settings screens.
 */
package com.zalvilor.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvilor.news.adapter.TabPagerAdapter;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.ContributeFragment;
import com.zalvilor.news.fragments.NewsListFragment;
import com.zalvilor.news.fragments.PaperFragment;
import com.zalvilor.news.fragments.WebViewFragment;
import com.zalvilor.news.presenter.ProfilePresenter;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.util.NewsTypeUtil;
import com.zalvilor.news.util.ProtocolCodec;
import com.zalvilor.news.view.LoadController;
import com.zalvilor.news.view.UserReceiver;
import com.zalvilor.news.view.ViewIndexer;

/**
 * Home screen: one tab per news type that NewsTypeUtil titles and ProtocolCodec maps, the
 * recommended list (type 1) first. A tab whose fragment is a ViewIndexer gets the main FAB
 * through bindFab and attaches its own listener; the contribute and paper tabs then open the
 * smaller FABs picker and fullscreen_in_paper through the methods below.
 */
public class MainActivity extends ThemableActivity implements LoadController, UserReceiver {

    private Toolbar toolbar;
    /**
     * Lent to the current tab by attachFab, and visible only while that tab is a ViewIndexer.
     */
    private View fab;
    /**
     * Shared by two tabs: showContributeFab and expandFabs each replace its click listener, so it
     * always acts for whichever tab showed it last.
     */
    private View picker;
    private View fullscreenInPaper;
    private TabPagerAdapter adapter;
    private ProfilePresenter profilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);
        picker = findViewById(R.id.picker);
        fullscreenInPaper = findViewById(R.id.fullscreen_in_paper);

        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(NewsListFragment.newInstance(1), getString(R.string.tab_recommend));
        // News types are single bits; a type gets a tab when it has both a title and a protocol.
        for (int type = 2; type <= 16384; type <<= 1) {
            // The loop visits 2, 4, 8 … 16384, fourteen candidates in ascending order, so the tabs
            // follow bit order after the recommended one; doubling 16384 gives 32768 and ends the
            // loop.
            int titleId = NewsTypeUtil.getTabResId(type);
            // Both tests must pass: a type with a title but protocol code 0, or with a protocol
            // but title id -1, gets no tab.
            if (titleId != -1 && ProtocolCodec.toProtocolCode(type) != 0) {
                adapter.addFragment(createTab(type), getString(titleId));
            }
        }
        ViewPager pager = (ViewPager) findViewById(R.id.tab_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The FAB follows the fragment of the page the user lands on, whether they swiped
                // or tapped a tab.
                attachFab(adapter.getItem(position));
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // ViewPager does not report its first page as selected, so the first tab is set up here by
        // hand.
        attachFab(adapter.getItem(0));

        profilePresenter = new ProfilePresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is loaded on every resume, not once in onCreate, so a login or logout done
        // on another screen reaches the subtitle when the user comes back.
        profilePresenter.loadProfile();
    }

    private Fragment createTab(int type) {
        switch (type) {
            // The contribute tab is built without a factory, so its type, 256, is put into the
            // "data" argument here.
            case 256:
                Fragment contribute = new ContributeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("data", 256);
                contribute.setArguments(bundle);
                return contribute;
            case 8:
                if (DeviceUtil.isTablet()) {
                    return PaperFragment.newInstance(null);
                }
                // A page above 0 makes the fragment request today's paper.
                return WebViewFragment.newInstance(1, null);
            default:
                // Every other shown type is a plain news list for that type.
                return NewsListFragment.newInstance(type);
        }
    }

    /**
     * Shows the main FAB only on tabs that take it, and hands it to them.
     */
    private void attachFab(Fragment fragment) {
        // The small buttons are hidden first, so those of the tab being left never stay on the new
        // one; the new tab brings them back through showContributeFab or expandFabs if it uses
        // them.
        collapseFabs();
        if (fragment instanceof ViewIndexer) {
            ((ViewIndexer) fragment).bindFab(fab);
            fab.setVisibility(View.VISIBLE);
        } else {
            // This uses GONE, unlike the INVISIBLE used for the small buttons, so the main button
            // also gives up its layout space.
            fab.setVisibility(View.GONE);
        }
    }

    public void showContributeFab(View.OnClickListener listener) {
        // This replaces any listener that expandFabs left on the picker.
        picker.setOnClickListener(listener);
        picker.setVisibility(View.VISIBLE);
    }

    public void collapsePickerFab() {
        // Only the picker is hidden; fullscreen_in_paper keeps its current visibility.
        picker.setVisibility(View.INVISIBLE);
    }

    public void expandFabs(View.OnClickListener dateListener, View.OnClickListener detailListener) {
        picker.setOnClickListener(dateListener);
        // Both listeners are set before either button is shown, so neither can be tapped while it
        // still has an old listener.
        fullscreenInPaper.setOnClickListener(detailListener);
        picker.setVisibility(View.VISIBLE);
        fullscreenInPaper.setVisibility(View.VISIBLE);
    }

    public void collapseFabs() {
        picker.setVisibility(View.INVISIBLE);
        fullscreenInPaper.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                profilePresenter.openProfile();
                return true;
            case R.id.action_collection:
                startActivity(new Intent(this, CollectionActivity.class));
                return true;
            case R.id.action_setting:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The logged-in user's nickname as the toolbar subtitle; null clears it.
     */
    @Override
    public void onUserLoaded(User user) {
        toolbar.setSubtitle(user == null ? null : user.getNnickname());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(final int strId) {
        // Called from response threads too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.root_layout), strId, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    // The paper fragments report their loading through LoadController; the home screen has no
    // progress or toolbar state to change for it.

    @Override
    public void setupToolbar(int textColor, int bgColor) {
    }

    @Override
    public void hideToolbar() {
    }

    @Override
    public void updateCommentBadge() {
    }

    @Override
    public void showToolbarIfNeeded() {
    }

    @Override
    public void onStart(int total) {
    }

    @Override
    public void onFinish(int responseCode) {
    }

    @Override
    public void onResponse(Response response) {
    }
}
