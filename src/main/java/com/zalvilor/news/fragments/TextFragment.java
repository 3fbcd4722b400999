/*
 * Shows one news item in full: title, content, time, author nickname and read count. newInstance
 * stores the News in the arguments, or returns a NullDataFragment when the news is null. The host
 * activity must be a LoadController, which styles the toolbar once the activity is created and is
 * asked to show it on every resume.
 */
package com.zalvilor.news.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.view.LoadController;

public class TextFragment extends Fragment{

    /**
     * The return type is Fragment because either kind of fragment may come back.
     */
    public static Fragment newInstance(News news){
        if(news == null){
            return NullDataFragment.newInstance(R.string.data_invalid, -1);
        }else{
            TextFragment textFragment = new TextFragment();
            Bundle arguments = new Bundle();
            // News is stored as Serializable under "news_data", which getNews reads back.
            arguments.putSerializable("news_data", news);
            textFragment.setArguments(arguments);
            return textFragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.news_text, container, false);
        News news = getNews();

        TextView newsTitle = (TextView)contentView.findViewById(R.id.news_title);
        TextView newsContent = (TextView)contentView.findViewById(R.id.news_content);
        TextView time = (TextView)contentView.findViewById(R.id.time);
        TextView author = (TextView)contentView.findViewById(R.id.author);
        TextView readCount = (TextView)contentView.findViewById(R.id.readCount);

        newsTitle.setText(news.getNtitle());
        newsContent.setText(news.getNcontent());
        time.setText(news.getNrtime());
        // The author line reads the nickname straight from news.getUser() without a null check, so
        // the news must carry a user.
        author.setText(news.getUser().getNnickname());
        // The count is joined to a string resource, so 12 gives "12" followed by that text.
        readCount.setText(news.getReadcount() + getString(R.string.yue));
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoadController)getActivity()).setupToolbar(Color.parseColor("#70000000"),
                getResources().getColor(R.color.Grey_100));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoadController)getActivity()).showToolbarIfNeeded();
    }

    private News getNews(){
        return (News)getArguments().getSerializable("news_data");
    }
}
