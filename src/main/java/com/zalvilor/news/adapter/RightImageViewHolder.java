/*
 * Binds a news row with one small image on the right, sized to a third of the width left after the
 * item and image margins, with a height three quarters of its width.
 */
package com.zalvilor.news.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.news.R;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.util.Logger;

public class RightImageViewHolder extends NewsViewHolder {

    public RightImageViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
        int imageMargin = (int)itemView.getResources().getDimension(R.dimen.news_image_margin);
        int itemMargin = (int)itemView.getResources().getDimension(R.dimen.news_item_margin);
        // Example: a 1080 px screen, 16 px item margin and 8 px image margin give (1080 - 32 - 16)
        // / 3 = 344 wide and 258 high.
        int width = (dm.widthPixels - itemMargin * 2 - imageMargin * 2) / 3;
        Logger.debug(String.format("image width -> %d", width));
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_right);
        ViewGroup.LayoutParams p = imageView.getLayoutParams();
        if (p.width != width) {
            p.width = width;
            p.height = width * 12 / 16;
            imageView.setLayoutParams(p);
        }
        // The thumbnail is used when it is an image file; otherwise the resource URL itself is
        // loaded.
        String thumbnail = news.getImages().get(0).getThumbnail();
        if (FileUtils.isImageFile(thumbnail)) {
            ImageLoader.getInstance(imageView.getContext()).load(thumbnail, imageView);
        } else {
            ImageLoader.getInstance(imageView.getContext()).load(news.getImages().get(0).getNrurl(), imageView);
        }
    }
}
