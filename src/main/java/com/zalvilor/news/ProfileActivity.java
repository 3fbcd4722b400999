/*
 * Shows the profile of the user passed in the intent and keeps its subtitle current. onCreate sets
 * up the toolbar and adds both fragments. The menu's one item forwards to LoginActivity with the
 * user that DataProvider holds at that moment. onUserChanged rereads that user whenever a change
 * is reported and moves to the UI thread before touching the toolbar.
 */
package com.zalvilor.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.UserCommentFragment;
import com.zalvilor.news.fragments.UserPreferenceFragment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PositionListener;

/**
 * The logged-in user's profile (extra "data" = User): UserPreferenceFragment in R.id.container and
 * the user's own comments (UserCommentFragment, view id 3) below it. The toolbar subtitle shows
 * the nickname.
 */
public class ProfileActivity extends ThemableActivity implements PositionListener, Notifiable {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The "data" extra must be present: a missing user fails at getNnickname on the next line.
        User user = (User) getIntent().getSerializableExtra("data");
        toolbar.setSubtitle(user.getNnickname());
        // Both fragments are added in one transaction, so they appear together.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new UserPreferenceFragment())
                .add(R.id.comments, UserCommentFragment.newInstance(3))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item reuses the id R.id.logout, which is the id onOptionsItemSelected tests for.
        menu.add(Menu.NONE, R.id.logout, Menu.NONE, R.string.usr_profile_title);
        return true;
    }

    /**
     * The account item opens LoginActivity's account screen (UserProfileFragment), where the user
     * logs out.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.logout) {
            // Every other item keeps the default handling.
            return super.onOptionsItemSelected(item);
        }
        // The user is taken from DataProvider rather than from the intent, so avatar or nickname
        // edits made since this screen opened are carried along.
        startActivity(new Intent(this, LoginActivity.class).putExtra("ex_data", "for_login")
                .putExtra("data", DataProvider.getInstance(this).getCurrentUser()));
        return true;
    }

    /**
     * 2: the avatar changed, 8: the nickname changed. The presenter has already stored the new
     * user, so the subtitle is read back from it. Called from response threads.
     */
    @Override
    public void onUserChanged(int what) {
        // The user is read on the calling thread before posting, so the toolbar shows the user
        // stored at the time of the report.
        final User user = DataProvider.getInstance(this).getCurrentUser();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle(user.getNnickname());
            }
        });
    }

    @Override
    public void showMessage(final int strId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.root_layout), strId, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
