/*
 * Backs a ViewPager with image views built ahead of time, one per image Resource of a News item.
 * setFragmentNews or setActivityNews fill the list and load only the first image at once, so later
 * pages must be loaded by the caller, for example on page selection. instantiateItem and
 * destroyItem attach and detach those same view objects, so each page keeps its view and any
 * loaded picture between swipes. The zoomable flag decides whether pages can zoom.
 */
package com.zalvilor.news.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.Logger;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Shared with subclasses; the index is the page position and, for pages built from news, the
     * index in news.getImages().
     */
    protected ArrayList<ImageView> views;
    private boolean zoomable = false;
    private News news;

    public ImagePagerAdapter(boolean zoomable) {
        init(zoomable);
    }

    private void init(boolean zoomable) {
        views = new ArrayList<ImageView>();
        this.zoomable = zoomable;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.debug("instantiateItem -> " + position);
        ImageView view = views.get(position);
        // The stored view is reused, not created, so it must have been removed by destroyItem
        // before it is added again.
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((Resource) views.get(position).getTag()).getNrdes();
    }

    /**
     * This path always builds a PhotoView and only toggles its zoom, while addActivityImage builds
     * a plain ImageView when zoom is off.
     */
    public void addFragmentImage(Resource res, Fragment fragment,
                         boolean shouldLoadImage, View.OnClickListener listener) {
        PhotoView photoView = new PhotoView(fragment.getContext());
        photoView.setZoomable(zoomable);
        photoView.setOnClickListener(listener);
        if (shouldLoadImage) {
            // loadForFragment also receives the fragment, unlike the activity path below.
            ImageLoader.getInstance(fragment.getContext()).loadForFragment(res.getNrurl(), photoView, fragment);
        }
        views.add(photoView);
    }

    public void addActivityImage(Resource res, Activity activity,
                         boolean shouldLoadImage, View.OnClickListener listener) {
        ImageView imageView;
        if (zoomable) {
            imageView = new PhotoView(activity);
        } else {
            imageView = new ImageView(activity);
        }
        imageView.setOnClickListener(listener);
        if (shouldLoadImage) {
            ImageLoader.getInstance(activity).load(res.getNrurl(), imageView);
        }
        views.add(imageView);
    }

    public void setFragmentNews(News news, Fragment fragment, View.OnClickListener listener) {
        this.news = news;
        // Only index 0 passes shouldLoadImage as true, so with three images only the first is
        // fetched here.
        for (int i = 0; i < news.getImages().size(); i++) {
            addFragmentImage(news.getImages().get(i), fragment, i == 0, listener);
        }
    }

    public void setActivityNews(News news, Activity activity, View.OnClickListener listener) {
        this.news = news;
        for (int i = 0; i < news.getImages().size(); i++) {
            addActivityImage(news.getImages().get(i), activity, i == 0, listener);
        }
    }

    public ImageView getView(int index) {
        return views.get(index);
    }

    public Resource getResource(int index) {
        // Returns null for a negative or too large index, or when no news with images has been
        // set, instead of throwing.
        if (index < 0 || news == null || news.getImages() == null || index >= news.getImages().size()) {
            return null;
        } else {
            return news.getImages().get(index);
        }
    }
}
