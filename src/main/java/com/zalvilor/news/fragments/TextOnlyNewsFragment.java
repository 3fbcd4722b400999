/*
 * Shows a news item in a text-only layout, reading the News from the arguments under "news_key". A
 * null News leaves the inflated layout unfilled. The description line joins time, author nickname
 * and the Nwid value, leaving out each part that is null.
 */
package com.zalvilor.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;

public class TextOnlyNewsFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout's root are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.news_detail_text_only, null);
        News news = (News)getArguments().getSerializable("news_key");

        if(news != null){
            ((TextView)view.findViewById(R.id.news_title)).setText(news.getNtitle());

            TextView nDesc = (TextView)view.findViewById(R.id.news_description);
            // Example: time "t", nickname "n" and a null Nwid give "t n ", including the trailing
            // space.
            StringBuilder builder = new StringBuilder();
            if(news.getNrtime() != null){
                builder.append(news.getNrtime());
                builder.append(" ");
            }
            if(news.getUser() != null){
                builder.append(news.getUser().getNnickname());
                builder.append(" ");
            }
            if(news.getNwid() != null){
                builder.append(news.getNwid());
            }
            nDesc.setText(builder);

            ((TextView)view.findViewById(R.id.content)).setText(news.getNcontent());
        }

        return view;
    }
}
