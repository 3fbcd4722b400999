/*
 * Shows a preference screen with entries to clear the cache, check for an update, and open an
 * about page. CachePresenter reports back through DownloadView. onDownloadStart sets the running
 * total to zero, and each onDownloadFinished posts one file's length with a message code that
 * tells the handler to add or subtract it. The handler keeps cacheSize and redraws the clear-cache
 * summary in whole megabytes. onResume starts a fresh count each time, so the summary is rebuilt
 * from zero on every return to the screen.
 */
package com.zalvilor.news.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalvilor.news.R;
import com.zalvilor.news.SettingActivity;
import com.zalvilor.news.presenter.CachePresenter;
import com.zalvilor.news.view.DownloadView;
import com.zalvilor.news.view.Notifiable;

import java.io.File;

public class SettingFragment extends PreferenceFragment implements DownloadView {
    private Preference cacheSizePreference;
    private CachePresenter cacheManager;

    private AboutFragment aboutFragment;
    /**
     * Running total in bytes. The handler's add and subtract cases change it, and onDownloadStart
     * sets it to zero.
     */
    private long cacheSize = 0L;
    /**
     * These are the msgWhat values the presenter must pass to onDownloadFinished: 1 adds the file
     * length and 2 subtracts it.
     */
    private final int addSizeWhat = 1;
    private final int subtractSizeWhat = 2;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case addSizeWhat:
                    // msg.obj must be a Long, which onDownloadFinished makes sure of with
                    // Long.valueOf.
                    cacheSize += (long)msg.obj;
                    updateCacheSummary();
                    break;
                case subtractSizeWhat:
                    cacheSize -= (long)msg.obj;
                    // Keeps the total from going negative. Example: a total of 100 minus 150 gives
                    // -50, which is set to 0.
                    if(cacheSize < 0){
                        cacheSize = 0;
                    }
                    updateCacheSummary();
                    break;
            }

            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cacheManager = new CachePresenter(this);
        addPreferencesFromResource(R.xml.preference);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume counts the cache again: the total restarts at zero and the sizes reported
        // afterwards build it up.
        cacheManager.recountCache();

        getActivity().setTitle(R.string.menu_item_setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences are loaded in onCreate, which runs before onViewCreated, so this key lookup
        // finds its entry.
        cacheSizePreference = findPreference(getString(R.string.preference_keys_clear_cache));
        cacheSizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.preference_activity_clear_cache_title)
                        .setMessage(R.string.preference_activity_clear_cache_content)
                        .setPositiveButton(R.string.preference_activity_clear_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cache is cleared only after the user confirms; the negative
                                // button only closes the dialog.
                                cacheManager.clearCache();
                            }
                        })
                        .setNegativeButton(R.string.preference_activity_clear_cancel, null)
                        .show();
                return true;
            }
        });

        findPreference(getString(R.string.preference_keys_check_for_update))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        cacheManager.checkUpdate(getContext());
                        return true;
                    }
                });

        findPreference(getString(R.string.preference_keys_about))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Created on the first click and reused on later clicks.
                        if(aboutFragment == null){
                            aboutFragment = (AboutFragment)AboutFragment.instantiate(getContext(),
                                    AboutFragment.class.getName());
                        }

                        // Uses the framework FragmentTransaction because PreferenceFragment
                        // belongs to the framework fragment classes.
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, aboutFragment);
                        //放进FragmentBackStack中
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        return true;
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SettingActivity) getActivity()).getTitleBar().setTitle(R.string.menu_item_setting);
    }

    @Override
    public void onDownloadFinished(File cacheFile, int msgWhat) {
        // The file length is sent to the handler, so the total changes only on the handler's
        // thread.
        handler.obtainMessage(msgWhat, Long.valueOf(cacheFile.length())).sendToTarget();
    }

    @Override
    public void onDownloadStart() {
        cacheSize = 0;
        // shows the reset total too when no size is reported after it (an emptied cache)
        handler.obtainMessage(addSizeWhat, 0L).sendToTarget();
    }

    private void updateCacheSummary(){
        // Integer division rounds down. 5,767,168 bytes gives 5632 KB and then "5M"; anything
        // below 1,048,576 bytes shows "0M".
        cacheSizePreference.setSummary(getString(R.string.preference_cached_data)
                + cacheSize / 1024 / 1024 + "M");
    }

    @Override
    public void showMessage(int resId) {
        ((Notifiable)getActivity()).showMessage(resId);
    }

    @Override
    public Context getContext() {
        // Returns the host activity as the context the presenter and dialogs use; while detached
        // this is null.
        return getActivity();
    }
}
