/*
 * Binds a news item that has both images and text content: the first image, title, content, author
 * avatar and nickname, relative time, praise count and comment count. bindData first runs
 * findViews, which looks up every child view, tints the comment and thumb-up icons and sets their
 * backgrounds. It then fills those views from the inherited news field. Tapping the comment
 * control opens NewsDetailActivity for this news item, and a tap on the row goes to this holder's
 * own onClick.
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

public class ImageTextNewsViewHolder extends NewsViewHolder {

    private ImageView imageView;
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

    public ImageTextNewsViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    void bindData() {
        // Must run before anything else here, since the view fields stay null until findViews
        // assigns them; it runs on every bind and redoes the lookups, tints and listener.
        findViews(itemView);
        // Copies the news content into the description of each image Resource, changing those
        // objects in place.
        for(Resource resource : news.getImages()){
            resource.setNrdes(news.getNcontent());
        }
        // Shows only the first image; ContributeAdapter picks this holder only when the image list
        // is non-empty, so index 0 exists on that path.
        ImageLoader.getInstance(itemView.getContext()).displayImage(news.getImages().get(0).getNrurl(), imageView);
        titleView.setText(news.getNtitle());
        contentView.setText(news.getNcontent());
        Resource resource = news.getUser().getResource();
        // With no avatar resource the default avatar shows, so a recycled row does not keep the
        // previous author's avatar.
        if (resource != null) {
            ImageLoader.getInstance(itemView.getContext()).loadImage(resource.getNrurl(), avatarView, 1);
        } else {
            ImageLoader.getInstance(itemView.getContext()).clear(avatarView);
            avatarView.setImageResource(R.drawable.s2);
        }
        nicknameView.setText(news.getUser().getNnickname());
        nicknameView.setTextColor(itemView.getResources().getColor(R.color.black_with_opacity_87));
        timeView.setText(DateUtil.formatRelativeTime(DateUtil.parseDate(news.getNrtime()), itemView.getContext()));
        timeView.setTextColor(itemView.getResources().getColor(R.color.black_with_opacity_87));
        // Appending "" turns the count into a String for setText.
        thumbUpCountView.setText(news.getPraisecount() + "");
        commentCountView.setText(news.getSubItems() + "");
    }

    /**
     * Lookups and drawables are rebuilt on each call. The comment and thumb icons get the Grey_700
     * tint and a rounded gradient background whose radius is control_small_size_radius.
     */
    private void findViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.title);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        nicknameView = (TextView) itemView.findViewById(R.id.nickname);
        timeView = (TextView) itemView.findViewById(R.id.time);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        contentView = (TextView) itemView.findViewById(R.id.content);
        thumbCounterView = itemView.findViewById(R.id.thumb_with_counter);
        commentView = itemView.findViewById(R.id.comment);
        commentImageView = (ImageView) commentView.findViewById(R.id.comment_image);
        commentImageView.setImageDrawable(DrawableUtil.tintDrawableResource(R.drawable.ic_comment_white_18dp, itemView.getResources().getColor(R.color.Grey_700), itemView.getResources()));
        commentImageView.setBackgroundDrawable(DrawableUtil.createGradientDrawableFromHex("#409E9E9E", 1, itemView.getContext(), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.control_small_size_radius)));
        commentCountView = (TextView) commentView.findViewById(R.id.comment_number);
        thumbUpView = (ImageView) thumbCounterView.findViewById(R.id.thumb_up);
        thumbUpView.setImageDrawable(DrawableUtil.tintDrawableResource(R.drawable.ic_thumb_up_white_18dp, itemView.getResources().getColor(R.color.Grey_700), itemView.getResources()));
        thumbUpView.setBackgroundDrawable(DrawableUtil.createGradientDrawableFromHex("#409E9E9E", 1, itemView.getContext(), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.control_small_size_radius)));
        thumbUpCountView = (TextView) thumbCounterView.findViewById(R.id.thumb_up_count);
        // The listener reads news when clicked, so it opens the item bound last; "ex_data" is set
        // to 1 next to the news id under "data".
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ImageTextNewsViewHolder.this.itemView.getContext(), NewsDetailActivity.class);
                i.putExtra("data",news.getNid());
                i.putExtra("ex_data",1);
                ImageTextNewsViewHolder.this.itemView.getContext().startActivity(i);
            }
        });
    }
}
