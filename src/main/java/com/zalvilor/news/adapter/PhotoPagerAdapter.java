/*
 * Pager adapter that holds a given number of empty PhotoViews; the caller sets their images.
 */
package com.zalvilor.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends ImagePagerAdapter {

    public PhotoPagerAdapter(boolean zoomable) {
        super(zoomable);
    }

    public void fillPhotos(int photoNum, Context context, View.OnClickListener listener) {
        // Rebuilds only when the count differs; with an equal count the existing views and their
        // images stay.
        if (getCount() != photoNum) {
            views.clear();
            for (int i = 0; i < photoNum; i++) {
                PhotoView photoView = new PhotoView(context);
                photoView.setOnClickListener(listener);
                views.add(photoView);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((PhotoView) object);
    }
}
