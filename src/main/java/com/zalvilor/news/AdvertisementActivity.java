/*
 * Shows a fixed image that fades from 0.7 to full opacity over three seconds, then replaces itself
 * with MainActivity. The skip button and the animator share one path: ending the animator early
 * runs the same end listener, so both skipping and waiting open the main screen once. onDestroy
 * detaches that listener so that leaving early opens nothing.
 */
package com.zalvilor.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvilor.news.view.ContextView;

public class AdvertisementActivity extends AppCompatActivity implements ContextView {

    private ImageView imageView;
    private Button skipButton;
    private ObjectAnimator alphaAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.holiday);
        skipButton = (Button) findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is set before the animator is created, so this check covers a
                // click that arrives while the field is still null; end() jumps to 1.0 and fires
                // onAnimationEnd at once.
                if (alphaAnimator != null) {
                    alphaAnimator.end();
                }
            }
        });
        alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.7f, 1.0f);
        alphaAnimator.setDuration(3000);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setAlpha(0.7f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
                // finish() drops this screen from the back stack, so Back from MainActivity does
                // not return to the advertisement.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left with Back before the end: the main screen is not opened for a screen already gone.
        alphaAnimator.removeAllListeners();
        // The listeners are removed first because cancel() also reports onAnimationEnd to them,
        // which would start MainActivity.
        alphaAnimator.cancel();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(int strId) {
    }
}
