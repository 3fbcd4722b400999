/*
 * Lays out a comment list as four bands in a row: comment ids in items, a divider row for each
 * hotComments entry, comment ids in moreItems, then the loading placeholder. getItemViewType,
 * bindItem and getCommentId each work out the same band boundaries from the list sizes, so a
 * change to the band order has to be made in all three. Comments are fetched by id from the
 * DataProvider and drawn by CommentViewHolder, whose thumb-up icon sends a local broadcast for the
 * raise. setItems is overridden so that the single divider entry is added on first load.
 */
package com.zalvilor.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.Raise;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DateUtil;
import com.zalvilor.news.util.DrawableUtil;
import com.zalvilor.news.util.FileUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseNewsAdapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder return null.
     */
    private final int TYPE_COMMENT = 1;
    private final int TYPE_DIVIDER = 2;
    private final int TYPE_PROGRESS = 3;
    /**
     * Ids of the divider band; setItems only ever puts one empty entry here, which gives one
     * divider row.
     */
    private ArrayList<String> hotComments;
    private SpannableString hotCommentsText;

    public CommentAdapter(Context context) {
        super(context);
        hotComments = new ArrayList<>();
        // Wraps the string in an accent-colour span that covers its full length.
        hotCommentsText = new SpannableString(context.getString(R.string.more_hot_comments));
        hotCommentsText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 0, hotCommentsText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_COMMENT: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
                holder = new CommentViewHolder(v);
                break;
            }
            case TYPE_DIVIDER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_with_message, parent, false);
                holder = new DividerViewHolder(v);
                break;
            }
            case TYPE_PROGRESS: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
                // Progress rows reuse the holder class from NewsListAdapter.
                holder = new NewsListAdapter.ProgressViewHolder(v);
                break;
            }
        }

        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Rows past the third band are loading rows and get no binding; the divider band gets an
        // empty message.
        if (position < items.size()) {
            ((CommentViewHolder) holder).bind(dataProvider.getComment(getCommentId(position)));
        } else if (position >= items.size() && position < items.size() + hotComments.size()) {
            ((DividerViewHolder) holder).setMessage("");
        } else if (position >= items.size() + hotComments.size() && position < getItemCount() - loadingItems.size()) {
            ((CommentViewHolder) holder).bind(dataProvider.getComment(getCommentId(position)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Example with 3 items, 1 hot entry, 2 moreItems and 1 loading row (7 rows): rows 0-2 and
        // 4-5 are comments, row 3 is the divider and row 6 is progress.
        if ((position < items.size()) || ((position >= items.size() + hotComments.size()) && (position < getItemCount() - loadingItems.size()))) {
            type = TYPE_COMMENT;
        } else if ((position >= items.size() && position < items.size() + hotComments.size())) {
            type = TYPE_DIVIDER;
        } else {
            type = TYPE_PROGRESS;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // The row position itself serves as the id.
        return position;
    }

    public String getCommentId(int position) {

        // Maps a row to its id by band: with 3 items and 1 hot entry, row 2 reads items[2], row 3
        // reads hotComments[0] and row 5 reads moreItems[1]. A loading row would index past the
        // end of moreItems, so callers pass comment rows only.
        return (position <= (items.size() - 1)) ? items.get(position) : ((position >= items.size() && position < items.size() + hotComments.size()) ? hotComments.get(position - items.size()) : moreItems.get(position - items.size() - hotComments.size()));
    }

    @Override
    public int getItemCount() {
        // Adds the hotComments band to the base count, so the divider row is counted.
        return items.size() + moreItems.size() + hotComments.size() + loadingItems.size();
    }

    @Override
    public void setItems(ArrayList<String> items) {
        if (items != null) {
            // The first non-null call adds the one empty hot entry, and so the one divider row.
            // reload() does not clear hotComments.
            if (hotComments.isEmpty()) {
                hotComments.add("");
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * View holder with comment item
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        public CommentViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        /**
         * A null comment leaves the views as the previous bind left them.
         */
        public void bind(final Comment comment) {

            if (comment != null) {
                ImageView head = (ImageView) itemView.findViewById(R.id.portrait);
                TextView nickName = (TextView) itemView.findViewById(R.id.nickname);
                TextView time = (TextView) itemView.findViewById(R.id.time);
                TextView content = (TextView) itemView.findViewById(R.id.comment_content);
                TextView floor = (TextView) itemView.findViewById(R.id.floor);
                ImageView thumbUpIcon = (ImageView) itemView.findViewById(R.id.thumb_up);
                // The listener is replaced on every bind and captures this comment, so a recycled
                // holder broadcasts the id of the comment it now shows.
                thumbUpIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageView icon = (ImageView) view;
                        // Sends a local broadcast with a Raise carrying the comment's ncid under
                        // "data". It then tints the icon with the accent colour and tags it true;
                        // the count text is not changed here.
                        Intent intent = new Intent("com.zalvilor.news.raise_comment");
                        Raise raise = new Raise();
                        raise.setId(comment.getNcid());
                        intent.putExtra("data", raise);
                        LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(intent);
                        icon.setTag(true);
                        icon.setImageDrawable(DrawableUtil.tintDrawable(icon.getDrawable(), itemView.getResources().getColor(R.color.colorAccent)));

                    }
                });
                TextView thumbUpCount = (TextView) itemView.findViewById(R.id.followers);

                thumbUpCount.setText(comment.getFollowers());
                content.setText(comment.getNccontent());
                floor.setText(comment.getFloor());

                User user = comment.getUser();
                // Falls back to the account name when the nickname is null or empty.
                if (user.getNnickname() != null && !"".equals(user.getNnickname())) {
                    nickName.setText(user.getNnickname());
                } else {
                    nickName.setText(user.getAccount());
                }
                // Loads the user's image only when a resource exists and its URL names an image
                // file. Otherwise it shows the default drawable, cropped and rounded to
                // comment_head_image_size.
                if (user.getResource() != null && FileUtils.isImageFile(user.getResource().getNrurl())) {
                    ImageLoader.getInstance(itemView.getContext()).loadImage(user.getResource().getNrurl(), head, 1);
                } else {
                    head.setImageDrawable(DrawableUtil.decodeCroppedRoundedResource(R.drawable.s2, itemView.getResources(), itemView.getResources().getDimensionPixelSize(R.dimen.comment_head_image_size)));
                }
                time.setText(DateUtil.formatRelativeTime(DateUtil.parseDate(comment.getNctime()), itemView.getContext()));

                // Tint and tag follow whether the current user is among the comment's raisers:
                // accent and true if so, black_with_opacity_54 and false if not. Both branches set
                // them, so a recycled holder never keeps the old state.
                if (comment.isRaiser(DataProvider.getInstance(itemView.getContext()).getCurrentUser())) {
                    thumbUpIcon.setImageDrawable(DrawableUtil.tintDrawable(thumbUpIcon.getDrawable(), itemView.getResources().getColor(R.color.colorAccent)));
                    thumbUpIcon.setTag(true);
                } else {
                    thumbUpIcon.setImageDrawable(DrawableUtil.tintDrawable(thumbUpIcon.getDrawable(), itemView.getResources().getColor(R.color.black_with_opacity_54)));
                    thumbUpIcon.setTag(false);
                }
            }
        }
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View v) {
            super(v);
        }

        /**
         * Looks up the message view on each call rather than caching it.
         */
        public void setMessage(String message) {
            ((TextView) itemView.findViewById(R.id.divider_message)).setText(message);
        }
    }
}
