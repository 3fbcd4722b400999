/*
 * Shows a list of user comments in a RecyclerView, followed by a loading row. Each entry in the
 * inherited moreItems list is a key that CommentViewHolder resolves through DataProvider into a
 * UserComment. The comment's content and getWhat text fill two TextViews. Positions past the end
 * of moreItems get the progress view type, reuse NewsListAdapter's ProgressViewHolder and are not
 * bound.
 */
package com.zalvilor.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.UserComment;
import com.zalvilor.news.model.DataProvider;

public class CommentListAdapter extends BaseNewsAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the two must
     * stay distinct.
     */
    private final int commentType = 1;
    private final int progressType = 99;

    public CommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case commentType:
                holder = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_comment_item, parent, false));
                break;
            case progressType:
                holder = new NewsListAdapter.ProgressViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.progress_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Progress rows sit after the last comment and have nothing to bind, so the cast below is
        // only reached for comment rows.
        if (position < moreItems.size()) {
            ((CommentViewHolder) holder).bind(moreItems.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three comments, positions 0 to 2 are comment rows and position 3 or beyond is the
        // progress row.
        return position < moreItems.size() ? commentType: progressType;
    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView commentView, receiverView;

        public CommentViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(String data){
            // The comment is looked up again on every bind, and the two TextViews are found here
            // rather than in the constructor.
            UserComment comment = DataProvider.getInstance(itemView.getContext()).getUserComment(data);
            commentView = (TextView) itemView.findViewById(R.id.myComment);
            receiverView = (TextView) itemView.findViewById(R.id.commentReceiver);
            commentView.setText(comment.getNccontent());
            receiverView.setText(comment.getWhat());
        }
    }

}
