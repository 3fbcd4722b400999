/*
 * Binds a news item with no images: title, content, author avatar and nickname, relative time,
 * praise count and comment count, with the nickname and time in the black_with_opacity_87 colour.
 * bindData runs findViews first and then fills the views from the inherited news field, so no
 * image list is read. The comment control opens NewsDetailActivity for this news item, and a tap
 * on the row goes to this holder's own onClick.
 */
package com.zalvilor.news.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.DateUtil;
import com.zalvilor.news.util.DrawableUtil;

public class TextOnlyNewsViewHolder extends NewsViewHolder {

    private TextView titleView;
    private TextView contentView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView timeView;
    private View thumbCounterView;
    private View commentView;
    private ImageView commentImageView;
    private TextView commentCountView;
    private ImageView thumbUpView;
    private TextView thumbUpCountView;

    public TextOnlyNewsViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    void bindData() {
        // Must come first, because the view fields are null until findViews sets them; it repeats
        // on every bind.
        findViews(itemView);
        titleView.setText(news.getNtitle());
        // ContributeAdapter picks this holder when the image list is null or empty, whatever
        // ncontent holds, so the content may be null here.
        contentView.setText(news.getNcontent());
        Resource resource = news.getUser().getResource();
        // With no avatar resource the default avatar shows, so a recycled row does not show the
        // previous author's avatar.
        if(resource != null){
            ImageLoader.getInstance(itemView.getContext()).loadImage(resource.getNrurl(),avatarView,1);
        }else{
            ImageLoader.getInstance(itemView.getContext()).clear(avatarView);
            avatarView.setImageResource(R.drawable.s2);
        }
        nicknameView.setText(news.getUser().getNnickname());
        timeView.setText(DateUtil.formatRelativeTime(DateUtil.parseDate(news.getNrtime()),itemView.getContext()));
        nicknameView.setTextColor(itemView.getResources().getColor(R.color.black_with_opacity_87));
        timeView.setTextColor(itemView.getResources().getColor(R.color.black_with_opacity_87));
        // Appending "" turns the count into a String for setText.
        thumbUpCountView.setText(news.getPraisecount() + "");
        commentCountView.setText(news.getSubItems() + "");
    }

    /**
     * Each call repeats the lookups and replaces the comment listener. It also gives the comment
     * and thumb icons a Grey_700 tint and a rounded gradient background sized by
     * control_small_size_radius.
     */
    private void findViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.title);
        contentView = (TextView) itemView.findViewById(R.id.content);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        nicknameView = (TextView) itemView.findViewById(R.id.nickname);
        timeView  = (TextView) itemView.findViewById(R.id.time);
        thumbCounterView = itemView.findViewById(R.id.thumb_with_counter);
        commentView = itemView.findViewById(R.id.comment);
        commentImageView = (ImageView) commentView.findViewById(R.id.comment_image);
        commentImageView.setImageDrawable(DrawableUtil.tintDrawableResource(R.drawable.ic_comment_white_18dp,itemView.getResources().getColor(R.color.Grey_700),itemView.getResources()));
        commentImageView.setBackgroundDrawable(DrawableUtil.createGradientDrawableFromHex("#409E9E9E",1,itemView.getContext(),itemView.getContext().getResources().getDimensionPixelSize(R.dimen.control_small_size_radius)));
        commentCountView = (TextView) commentView.findViewById(R.id.comment_number);
        thumbUpView = (ImageView) thumbCounterView.findViewById(R.id.thumb_up);
        thumbUpView.setImageDrawable(DrawableUtil.tintDrawableResource(R.drawable.ic_thumb_up_white_18dp,itemView.getResources().getColor(R.color.Grey_700),itemView.getResources()));
        thumbUpView.setBackgroundDrawable(DrawableUtil.createGradientDrawableFromHex("#409E9E9E",1,itemView.getContext(),itemView.getContext().getResources().getDimensionPixelSize(R.dimen.control_small_size_radius)));
        thumbUpCountView = (TextView) thumbCounterView.findViewById(R.id.thumb_up_count);
        // Reads news at click time and passes its nid as "data", with "ex_data" set to 1.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TextOnlyNewsViewHolder.this.itemView.getContext(), NewsDetailActivity.class);
                i.putExtra("data",news.getNid());
                i.putExtra("ex_data",1);
                TextOnlyNewsViewHolder.this.itemView.getContext().startActivity(i);
            }
        });
    }
}
