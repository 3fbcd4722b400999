/*
 * Keeps one loader bound to the application context and forwards each call to Glide. with,
 * displayImage, loadForFragment and loadImage are aliases of the load overloads, and clear undoes
 * a load on a view that is being reused.
 */
package com.zalvilor.news.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Loads network images into views through Glide. Loads tied to no fragment run for the
 * application's lifetime; loadForFragment stops with the fragment.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; whichever context comes
     * first, only its application context is kept, so no activity is held.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    public void load(String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public void displayImage(String url, ImageView view) {
        load(url, view);
    }

    public void load(String url, ImageView view, Fragment fragment) {
        Glide.with(fragment).load(url).into(view);
    }

    public void loadForFragment(String url, ImageView view, Fragment fragment) {
        load(url, view, fragment);
    }

    /**
     * Styles follow DrawableUtil's: 1 is a round image (the avatars), any other style has
     * rounded corners of 16 px.
     */
    public void load(String url, ImageView view, final int style) {
        // asBitmap gives setResource a Bitmap, which RoundedBitmapDrawableFactory needs;
        // centerCrop fills the view's bounds before the image is rounded.
        Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable =
                        RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                if (style == 1) {
                    drawable.setCircular(true);
                } else {
                    // The radius is in pixels, not dp, so the corners look smaller on denser
                    // screens.
                    drawable.setCornerRadius(16);
                }
                view.setImageDrawable(drawable);
            }
        });
    }

    public void loadImage(String url, ImageView view, int style) {
        load(url, view, style);
    }

    /** Stops the view's load, if any, and empties it. */
    public void clear(ImageView view) {
        // Glide cancels the load before the image is dropped, so a late result cannot refill the
        // emptied view.
        Glide.clear(view);
        view.setImageDrawable(null);
    }
}
