/*
 * Shows the launch screen: the logo bitmap is loaded through ResourceBitmapLoader, a login from
 * cached data is started when no account is signed in, and a two-second fade-in runs on the logo
 * container. When the fade ends, the screen replaces itself with the next one and finishes. Back
 * is ignored in the meantime, and JPush is told when the screen resumes and pauses.
 */
package com.zalvilor.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.zalvilor.news.bean.Response;
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.ResourceBitmapLoader;

public class LauncherActivity extends ThemableActivity {

    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        logoView = (ImageView) findViewById(R.id.wisco);
        int size = getResources().getDimensionPixelSize(R.dimen.control_menu_size);
        new ResourceBitmapLoader(new ResponseCallback() {
            @Override
            public void onResponse(final Response response) {
                // The loader's callback may arrive on another thread, so the bitmap is set on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logoView.setImageBitmap((Bitmap) response.getObj());
                    }
                });
            }
        }, -1, size, R.drawable.wisco_t, getResources()).start();
        loginWithCachedData();
        AlphaAnimation logoAnimation = new AlphaAnimation(0.0f, 1.0f);
        logoAnimation.setDuration(2000);
        logoAnimation.setInterpolator(new LinearInterpolator());
        logoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // shouldShowAdvertisement returns false, so the launcher always opens
                // MainActivity; in both branches finish() keeps the splash out of the back stack.
                if (shouldShowAdvertisement()) {
                    Intent intent = new Intent(getContext(), AdvertisementActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        View logo = findViewById(R.id.logo);
        logo.startAnimation(logoAnimation);
        LaunchInitializer.initialize();
    }

    /**
     * Left empty so Back cannot leave the splash before the animation has chosen the next screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(getContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getContext());
    }

    /**
     * logs in with cached data when no account is signed in yet
     */
    private void loginWithCachedData() {
        DataProvider provider = DataProvider.getInstance(getContext());
        // An account that is already present skips the cached login entirely.
        if (!provider.hasAccount()) {
            AccountPresenter presenter = new AccountPresenter(getContext());
            presenter.loginWithCachedData();
        }
    }

    private Context getContext() {
        return this;
    }

    public boolean shouldShowAdvertisement() {
        return false;
    }
}
