/*
 * Binds a news item that has images but no text content: the first image, title, author avatar and
 * nickname, relative time and the two counters. The title, nickname and time use the
 * white_with_opacity_87 colour. bindData runs findViews first and then fills the views from the
 * inherited news field; findViews also stores the row's left margin as the itemView tag. Tapping
 * the comment control opens NewsDetailActivity for this news item.
 */
package com.zalvilor.news.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.DateUtil;
import com.zalvilor.news.util.DrawableUtil;

public class SingleImageNewsViewHolder extends NewsViewHolder {
    private ImageView imageView;
    private TextView titleView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView timeView;
    private View thumbCounterView;
    private View commentView;
    private ImageView commentImageView;
    private TextView commentCountView;
    private ImageView thumbUpView;
    private TextView thumbUpCountView;

    public SingleImageNewsViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    void bindData() {
        // Runs first because every view field is null until findViews assigns it.
        findViews(itemView);
        // ContributeAdapter uses this holder only when ncontent is null, so on that path the loop
        // sets each image's description to null.
        for(Resource resource : news.getImages()){
            resource.setNrdes(news.getNcontent());
        }
        // Index 0 exists on the adapter path, which picks this holder only for a non-empty image
        // list.
        ImageLoader.getInstance(itemView.getContext()).displayImage(news.getImages().get(0).getNrurl(), imageView);
        titleView.setText(news.getNtitle());
        titleView.setTextColor(itemView.getResources().getColor(R.color.white_with_opacity_87));
        Resource resource = news.getUser().getResource();
        // With no avatar resource the default avatar shows, so a recycled row does not keep the
        // previous user's.
        if (resource != null) {
            ImageLoader.getInstance(itemView.getContext()).loadImage(resource.getNrurl(), avatarView, 1);
        } else {
            ImageLoader.getInstance(itemView.getContext()).clear(avatarView);
            avatarView.setImageResource(R.drawable.s2);
        }
        nicknameView.setText(news.getUser().getNnickname());
        nicknameView.setTextColor(itemView.getResources().getColor(R.color.white_with_opacity_87));
        timeView.setText(DateUtil.formatRelativeTime(DateUtil.parseDate(news.getNrtime()), itemView.getContext()));
        timeView.setTextColor(itemView.getResources().getColor(R.color.white_with_opacity_87));
        // Appending "" turns the count into a String for setText.
        thumbUpCountView.setText(news.getPraisecount() + "");
        commentCountView.setText(news.getSubItems() + "");
    }

    private void findViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.title);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        nicknameView = (TextView) itemView.findViewById(R.id.nickname);
        timeView = (TextView) itemView.findViewById(R.id.time);
        thumbCounterView = itemView.findViewById(R.id.thumb_with_counter);
        commentView = itemView.findViewById(R.id.comment);
        commentImageView = (ImageView) commentView.findViewById(R.id.comment_image);
        // Unlike the other two holders, this one leaves the icons' drawables as the layout set
        // them and only sets the rounded backgrounds.
        commentImageView.setBackgroundDrawable(DrawableUtil.createGradientDrawableFromHex("#409E9E9E", 1, itemView.getContext(), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.control_small_size_radius)));
        commentCountView = (TextView) commentView.findViewById(R.id.comment_number);
        thumbUpView = (ImageView) thumbCounterView.findViewById(R.id.thumb_up);
        thumbUpView.setBackgroundDrawable(DrawableUtil.createGradientDrawableFromHex("#409E9E9E", 1, itemView.getContext(), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.control_small_size_radius)));
        thumbUpCountView = (TextView) thumbCounterView.findViewById(R.id.thumb_up_count);
        // Reads news at click time, so the item bound last is the one that opens.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SingleImageNewsViewHolder.this.itemView.getContext(), NewsDetailActivity.class);
                i.putExtra("data",news.getNid());
                i.putExtra("ex_data",1);
                SingleImageNewsViewHolder.this.itemView.getContext().startActivity(i);
            }
        });
        // The cast holds for rows inflated with the RecyclerView as parent, as ContributeAdapter
        // does.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        // The left margin is boxed into the tag, replacing any earlier tag, for code that reads it
        // later.
        itemView.setTag(layoutParams.leftMargin);
    }
}
