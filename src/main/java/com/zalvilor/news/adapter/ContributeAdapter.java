/*
 * Shows contributed news as rows in one of three layouts, chosen per item, plus a progress row.
 * getItemViewType fetches each news item from the DataProvider by its id in moreItems and picks
 * the layout. createHolder then inflates the matching holder, and bindItem passes the news item to
 * it. Any position at or past moreItems.size() is treated as a progress row.
 */
package com.zalvilor.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.util.Logger;

/**
 * Adapter for contributed news items
 */
public class ContributeAdapter extends BaseNewsAdapter<NewsViewHolder> {

    /**
     * Layout codes from getItemViewType, which always replaces its initial -1 with one of these.
     */
    private final int TYPE_TEXT_ONLY = 1;
    private final int TYPE_SINGLE_IMAGE = 2;
    private final int TYPE_TEXT_WITH_IMAGE = 3;

    private final int TYPE_PROGRESS = 4;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that the holder can be built with the NewsViewHolder type.
        return createHolder(parent, viewType);
    }

    public ContributeAdapter(Context context) {
        super(context);
    }

    public NewsViewHolder createHolder(ViewGroup parent, int viewType) {
        // typeName gives null for the progress type, so that case logs "null".
        Logger.debug("contribute news type " + typeName(viewType));

        NewsViewHolder holder = null;

        switch (viewType) {
            case TYPE_TEXT_ONLY: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contribute_with_only_text, parent, false);
                holder = new TextOnlyNewsViewHolder(v);
                break;
            }
            case TYPE_SINGLE_IMAGE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contribute_with_single_image, parent, false);
                holder = new SingleImageNewsViewHolder(v);
                break;
            }
            case TYPE_TEXT_WITH_IMAGE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contribute_with_image_and_text, parent, false);
                holder = new ImageTextNewsViewHolder(v);
                break;
            }
            case TYPE_PROGRESS: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
                holder = new NewsListAdapter.ProgressViewHolder(v);
                break;
            }
            // An unknown type falls back to the text-only layout.
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contribute_with_only_text, parent, false);
                holder = new TextOnlyNewsViewHolder(v);
                break;
            }
        }

        return holder;
    }

    @Override
    public void bindItem(NewsViewHolder holder, int position) {
        // Progress rows past moreItems are left unbound.
        if (position < moreItems.size()) {
            holder.bind(dataProvider.getNews(moreItems.get(position)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position < moreItems.size()) {
            News news = dataProvider.getNews(moreItems.get(position));
            // Example: a null or empty image list gives text only; images with a null ncontent
            // give the single-image layout; images with content give text with image.
            if (news.getImages() == null || news.getImages().size() == 0) {
                type = TYPE_TEXT_ONLY;
            } else {
                if (news.getNcontent() == null) {
                    type = TYPE_SINGLE_IMAGE;
                } else {
                    type = TYPE_TEXT_WITH_IMAGE;
                }
            }
        } else {
            type = TYPE_PROGRESS;
        }

        return type;
    }

    private String typeName(int viewType) {
        String name = null;

        // Returns null for TYPE_PROGRESS and for any unknown code.
        switch (viewType) {
            case TYPE_TEXT_ONLY:
                name = "NEWS_TEXT_ONLY";
                break;
            case TYPE_SINGLE_IMAGE:
                name = "NEWS_IMAGE_ONLY";
                break;
            case TYPE_TEXT_WITH_IMAGE:
                name = "NEWS_TEXT_WITH_IMAGE";
                break;
        }

        return name;
    }
}
