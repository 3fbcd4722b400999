/*
 * Binds a video news row: the player area is sized to full width minus the margins at 16:9 and
 * shows a thumbnail picked from the news' resources.
 */
package com.zalvilor.news.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.FileUtils;

public class VideoViewHolder extends NewsViewHolder {

    public VideoViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
        View player = itemView.findViewById(R.id.player);
        int itemMargin = (int) itemView.getResources().getDimension(R.dimen.news_item_margin);
        int width = dm.widthPixels - itemMargin * 2;
        int height = width * 9 / 16;
        ViewGroup.LayoutParams p = player.getLayoutParams();
        // Checks the height rather than the width; both are set together when it differs.
        if (p.height != height) {
            p.width = width;
            p.height = height;
            player.setLayoutParams(p);
        }
        // use the thumbnail of the last video resource, else the first resource's one
        String thumbnail = null;
        for (Resource res : news.getImages()) {
            // Every video resource overwrites the value, even with null, and non-video resources
            // keep it.
            thumbnail = FileUtils.isVideoFile(res.getNrurl()) ? res.getThumbnail() : thumbnail;
        }
        if (thumbnail == null) {
            // Needs at least one resource; reached when no video resource left a thumbnail.
            thumbnail = news.getImages().get(0).getThumbnail();
        }
        ImageView imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
        ImageLoader.getInstance(itemView.getContext()).load(thumbnail, imageView);
    }
}
