/*
 * Binds a news row with three images in a line, each a third of the row width after the margins,
 * with a height three quarters of that width.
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

public class ThreeImageViewHolder extends NewsViewHolder {

    public ThreeImageViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
        int imageMargin = (int)itemView.getResources().getDimension(R.dimen.news_image_margin);
        int itemMargin = (int)itemView.getResources().getDimension(R.dimen.news_item_margin);
        int width = (dm.widthPixels - imageMargin * 2 - itemMargin * 2) / 3;
        Logger.debug(String.format("image width -> %d", width));
        // Reads images 0 to 2, so the news needs at least three resources; NewsListAdapter picks
        // this layout only in that case.
        int[] viewIDs = {R.id.image1, R.id.image2, R.id.image3};
        for (int i = 0; i < viewIDs.length; i++) {
            ImageView imageView = (ImageView) itemView.findViewById(viewIDs[i]);
            ViewGroup.LayoutParams p = imageView.getLayoutParams();
            // Width and height are reset only when the width changed.
            if (p.width != width) {
                p.width = width;
                p.height = width * 12 / 16;
                imageView.setLayoutParams(p);
            }
            String thumbnail = news.getImages().get(i).getThumbnail();
            // As in the right-image row, a thumbnail that is an image file is preferred over the
            // resource URL.
            if (FileUtils.isImageFile(thumbnail)) {
                ImageLoader.getInstance(imageView.getContext()).load(thumbnail, imageView);
            } else {
                ImageLoader.getInstance(imageView.getContext()).load(news.getImages().get(i).getNrurl(), imageView);
            }
        }

    }
}
