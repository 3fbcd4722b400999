/*
 * Binds a news row that shows its first image at full screen width minus the item margins, in a
 * 16:9 box, and opens the item on click through NewsViewHolder.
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

public class LargeImageViewHolder extends NewsViewHolder {

    public LargeImageViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
        int itemMargin = (int)itemView.getResources().getDimension(R.dimen.news_item_margin);
        int width = dm.widthPixels - itemMargin * 2;
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        ViewGroup.LayoutParams p = imageView.getLayoutParams();
        // Layout params are replaced only when the width changed. Example: a 1080 px screen and a
        // 16 px margin give a width of 1048 and a height of 589.
        if (p.width != width) {
            p.width = width;
            p.height = width * 9 / 16;
            imageView.setLayoutParams(p);
        }
        // Assumes at least one image; NewsListAdapter picks this holder only for news whose image
        // list is non-empty.
        String image = news.getImages().get(0).getNrurl();
        Logger.debug(image);
        // Only http URLs are loaded. For any other value the view is emptied, so a recycled row
        // does not keep the last item's picture.
        if (FileUtils.isHttpUrl(image)) {
            ImageLoader.getInstance(imageView.getContext()).load(image, imageView);
        } else {
            ImageLoader.getInstance(imageView.getContext()).clear(imageView);
        }
    }
}
