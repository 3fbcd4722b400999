/*
 * An image switcher that is its own view factory, so each child it creates is a plain ImageView;
 * setImage loads a bitmap into the child not currently shown.
 */
package com.zalvilor.news.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class ImageSwitcher extends android.widget.ImageSwitcher implements ViewSwitcher.ViewFactory{

    public ImageSwitcher(Context context) {
        super(context);
        setFactory(this);
    }

    public ImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        return new ImageView(getContext());
    }

    /**
     * The bitmap appears only once the switcher advances, e.g. via showNext.
     */
    public void setImage(Bitmap bitmap) {
        ((ImageView) getNextView()).setImageBitmap(bitmap);
    }
}
