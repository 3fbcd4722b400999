/*
 * Subclasses get the theme and the front-screen registration only by calling super in onCreate and
 * onResume.
 */
package com.zalvilor.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens: applies the app's theme before the window is created, and
 * tells NewsApplication which screen is in front to show its notices.
 */
public abstract class ThemableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because a theme set after the window exists
        // does not style it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NewsApplication) getApplication()).setFrontActivity(this);
    }
}
