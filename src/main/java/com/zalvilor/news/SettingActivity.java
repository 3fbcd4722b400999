/*
 * Sets up the settings screen. It applies the theme itself, installs the toolbar as the support
 * action bar and adds SettingFragment through the platform fragment manager. The screens it hosts
 * are therefore framework fragments, and they reach the bar through getTitleBar.
 */
package com.zalvilor.news;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.zalvilor.news.fragments.SettingFragment;
import com.zalvilor.news.view.Notifiable;

/**
 * Hosts SettingFragment and the screens it opens (About and its inner screens, UpdateInformation)
 * in R.id.container; they set the title through getTitleBar().
 */
public class SettingActivity extends AppCompatPreferenceActivity implements Notifiable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because this class does not extend
        // ThemableActivity and the theme has to be in place before the window is built.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getFragmentManager().beginTransaction().add(R.id.container, new SettingFragment()).commit();
    }

    public ActionBar getTitleBar() {
        // This returns a usable bar only after onCreate has installed the toolbar.
        return getSupportActionBar();
    }

    @Override
    public void showMessage(final int strId) {
        // Called from response threads too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Toast is used here, which needs no anchor view, unlike the Snackbar on the
                // other screens.
                Toast.makeText(SettingActivity.this, strId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
