/*
 * Holder for text-only news rows; NewsListAdapter fills their title and status, so bindData has
 * nothing to do.
 */
package com.zalvilor.news.adapter;

import android.view.View;

public class TextOnlyViewHolder extends NewsViewHolder {

    public TextOnlyViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
    }

    @Override
    void bindData() {

    }
}
