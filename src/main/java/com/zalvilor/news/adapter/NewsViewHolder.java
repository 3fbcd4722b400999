/*
 * Base holder for news rows: bind stores the News and calls the subclass's bindData, and a click
 * opens NewsDetailActivity for that news.
 */
package com.zalvilor.news.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;

public abstract class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected News news;

    public NewsViewHolder(View v) {
        super(v);
    }

    public void bind(News data) {
        // Null data is ignored, so news keeps its earlier value and bindData can rely on a
        // non-null news.
        if (data != null) {
            news = data;
            bindData();
        }
    }

    abstract void bindData();

    @Override
    public void onClick(View v) {
        if (news != null) {
            Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
            // The detail screen receives only the news id, under the extra key data.
            intent.putExtra("data", news.getNid());
            v.getContext().startActivity(intent);
        } else {    //  data error
            Toast.makeText(itemView.getContext(), R.string.data_invalid, Toast.LENGTH_SHORT).show();
        }
    }
}
