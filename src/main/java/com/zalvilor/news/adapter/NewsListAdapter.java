/*
 * Drives the main news RecyclerView, whose rows come from three inherited key lists in order:
 * items, shown as an image carousel; moreItems, the regular news; and loadingItems, the progress
 * rows. getItemViewType maps each position to a layout code, using the news' images and the
 * displayMode bit flags, and inflateViewHolder turns that code into a NewsViewHolder subclass.
 * bindItem resolves the key through dataProvider and binds it. Regular rows also get their title,
 * a status line of time, comment and read counts, and an optional colored type tag, all filled
 * here rather than in the holders. setItems keeps the top-level list to one entry.
 */
package com.zalvilor.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.news.R;
import com.zalvilor.news.ThemeAttrs;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.DateUtil;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.util.NewsTypeUtil;
import com.zalvilor.news.view.custom.RoundProgressDrawable;

import java.util.ArrayList;

public class NewsListAdapter extends BaseNewsAdapter<NewsViewHolder> {

    private final String progressTag = "progress";
    /**
     * Layout codes that getItemViewType and inflateViewHolder must agree on; unknown codes,
     * invalidType included, fall back to the text-only layout.
     */
    private final int topType = 0;
    private final int textType = 1;
    private final int rightImageType = 2;
    private final int imageListType = 3;
    private final int largeImageType = 4;
    private final int videoType = 5;
    private final int invalidType = -1;
    private final int progressType = 99;
    /**
     * Read in getItemViewType: the whole value 16 selects video rows, bit 1 right-image rows and
     * bit 4 large-image rows.
     */
    private int displayMode;

    public NewsListAdapter(int displayMode, Context context) {
        super(context);
        this.displayMode = displayMode;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NewsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        NewsViewHolder holder;
        switch (viewType) {
            case topType:
                holder = new TopLevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_top_level, parent, false));
                break;
            case textType:
                holder = new TextOnlyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_text_only, parent, false));
                break;
            case imageListType:
                holder = new ThreeImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_image_list, parent, false));
                break;
            case rightImageType:
                holder = new RightImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_right_image, parent, false));
                break;
            case largeImageType:
                holder = new LargeImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_large_image, parent, false));
                break;
            case videoType:
                holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_video, parent, false));
                break;
            case progressType:
                holder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.progress_layout, parent, false));
                break;
            // invalidType and any other unmatched code get the text-only layout, so a news missing
            // from dataProvider still gets a row.
            default:
                holder = new TextOnlyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.news_text_only, parent, false));
        }
        return holder;
    }

    @Override
    public void bindItem(NewsViewHolder holder, int position) {
        // Positions run through items, then moreItems, then loadingItems. Example: one top item
        // and three more items make position 0 the top row, positions 1 to 3 moreItems indices 0
        // to 2, and position 4 onward loadingItems.
        if (position < items.size()) {
            // The cast relies on getItemViewType returning topType for this range.
            bindTopLevel((TopLevelViewHolder) holder, dataProvider.getNews(items.get(position)));
        } else if (position < items.size() + moreItems.size()) {
            bindNewsItem(holder, dataProvider.getNews(moreItems.get(position - items.size())));
        } else {
            // bindProgress does nothing, so progress rows keep their inflated layout.
            bindProgress((ProgressViewHolder) holder, loadingItems.get(position - items.size() - moreItems.size()));
        }
    }

    private void bindTopLevel(TopLevelViewHolder holder, News news) {
        holder.bind(news);
    }

    private void bindProgress(ProgressViewHolder holder, String progressTag) {

    }

    private void bindNewsItem(NewsViewHolder holder, News news) {
        // bind skips null data, and the return below also skips the shared fields for it.
        holder.bind(news);
        if (news == null) {
            return;
        }
        int margin = (int) holder.itemView.getContext().getResources()
                .getDimension(R.dimen.news_item_margin);
        // Every regular row gets the item margin as padding on all four sides.
        holder.itemView.setPadding(margin, margin, margin, margin);
        if (news.getNtitle() != null) {
            // Layouts without a news_title view are left without a title.
            TextView headline = (TextView)holder.itemView.findViewById(R.id.news_title);
            if (headline != null) {
                headline.setText(news.getNtitle());
            }
        }
        StringBuilder sb = new StringBuilder();
        // the tag of the last matching type flag wins
        int tabTitleResId = -1;
        // Example: an ntid of 0x6000 has both flags, so the tag comes from 0x4000.
        if ((news.getNtid() & 0x2000) == 0x2000) {
            tabTitleResId = NewsTypeUtil.getTabResId(0x2000);
        }
        if ((news.getNtid() & 0x4000) == 0x4000) {
            tabTitleResId = NewsTypeUtil.getTabResId(0x4000);
        }
        // Each present part is followed by two spaces, so the status text ends with trailing
        // spaces.
        if (news.getNrtime() != null) {
            sb.append(DateUtil.formatRelativeTime(DateUtil.parseDate(news.getNrtime()),
                    holder.itemView.getContext()));
            sb.append("  ");
        }
        if (news.getSubItems() > 0) {
            // Comment counts above 10000 show as 10000+; exactly 10000 is shown in full.
            if (news.getSubItems() > 10000) {
                sb.append("10000+");
            } else {
                sb.append(news.getSubItems());
            }
            sb.append(holder.itemView.getContext().getString(R.string.menu_item_comment));
            sb.append("  ");
        }
        if (news.getReadcount() > 0) {
            // Read counts above 10000 are shown in units of 10000 using integer division, so 25999
            // becomes 2万.
            if (news.getReadcount() > 10000) {
                sb.append(news.getReadcount() / 10000).append("万");
            } else {
                sb.append(news.getReadcount());
            }
            sb.append(holder.itemView.getContext().getString(R.string.yue));
            sb.append("  ");
        }
        TextView statusTextView = (TextView) holder.itemView.findViewById(R.id.news_status_text);
        TextView statusTagView = (TextView) holder.itemView.findViewById(R.id.news_status_tag);
        if (statusTextView != null) {
            statusTextView.setText(sb.toString());
        }
        if (statusTagView != null) {
            // The tag is hidden when neither flag is set, so a recycled row does not keep a tag
            // from earlier data.
            if (tabTitleResId != -1) {
                statusTagView.setVisibility(View.VISIBLE);
                int color = NewsTypeUtil.getTabColor(tabTitleResId, holder.itemView.getContext());
                statusTagView.setText(tabTitleResId);
                statusTagView.setTextColor(color);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                // Rounded outline in the tag's own color: a radius of four one_dp units and a 1 px
                // stroke.
                drawable.setCornerRadius(holder.itemView.getResources().getDimension(R.dimen.one_dp) * 4);
                drawable.setStroke(1, color);
                statusTagView.setBackgroundDrawable(drawable);
            } else {
                statusTagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        int type = 0;

        if (position < items.size()) {  // top level news
            type = topType;
        } else if (position < items.size() + moreItems.size()) {    // these are more news
            // In displayMode 16 every regular row is a video row, whatever its resources.
            if (displayMode == 16) {
                type = videoType;
            } else {
                News news = dataProvider.getNews(moreItems.get(position - items.size()));
                if (news == null) {
                    type = invalidType;
                } else {
                    ArrayList<Resource> resources = news.getImages();
                    if (resources == null || resources.size() == 0) {
                        type = textType;
                    } else {
                        // type starts at 0 and collects each resource's file type by bitwise OR,
                        // so mixed resource types combine into one value.
                        for (Resource res : resources) {
                            String imageVideoUrl = res.getNrurl();
                            int curType = FileUtils.getFileType(imageVideoUrl);
                            type |= curType;
                        }
                        // Only a combined value equal to textType leads to an image layout; any
                        // other value falls back to text-only. Flag 1 is tested before flag 4, so
                        // a mode with both bits gets the right-image layout.
                        if ((displayMode & 1) == 1 && type == textType) {
                            type = rightImageType;
                        } else if ((displayMode & 4) == 4 && type == textType) {
                            type = largeImageType;
                        } else if (type == textType) {
                            // With neither flag, three or more resources give the three-image row,
                            // which reads images 0 to 2, and fewer give the right-image row.
                            if (resources.size() >= 3) {
                                type = imageListType;
                            } else {
                                type = rightImageType;
                            }
                        } else {
                            type = textType;
                        }
                    }
                }
            }
        } else {
            // Positions past moreItems are progress rows.
            type = progressType;
        }
        return type;
    }

    @Override
    public void setItems(ArrayList<String> items) {
        // clear all previous news and set current news to the list
        if (this.items.size() == 1) {
            // Only the first element of the new list is kept. If the list already holds one key
            // equal to it, nothing changes and no refresh is sent; otherwise the list is replaced
            // and the whole adapter is refreshed.
            if (!this.items.get(0).equals(items.get(0))) {
                this.items.clear();
                this.items.add(items.get(0));
                notifyDataSetChanged();
            }
        }
        else {
            this.items.clear();
            this.items.add(items.get(0));
            notifyDataSetChanged();
        }
    }

    /**
     * Also used by CommentListAdapter for its loading row; it binds nothing.
     */
    public static class ProgressViewHolder extends NewsViewHolder {

        public ProgressViewHolder(View v) {
            super(v);
        }

        @Override
        void bindData() {}
    }

    /**
     * Holder for the top-level row: a ViewPager of the news' images with the title over it and a
     * round progress indicator.
     */
    static class TopLevelViewHolder extends NewsViewHolder {

        public TopLevelViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        void bindData() {
            final ViewPager pager = (ViewPager) itemView.findViewById(R.id.switcher);
            // The last bind's listener goes, so one page change loads its image once.
            pager.clearOnPageChangeListeners();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    ImageView currentImage = ((ImagePagerAdapter)pager.getAdapter()).getView(position);
                    ImageView indicator = (ImageView) itemView.findViewById(R.id.indicator);
                    RoundProgressDrawable background = (RoundProgressDrawable) indicator.getBackground();
                    background.setProgress(position + 1);
                    if (news.getImages() != null && position < news.getImages().size()) {
                        ImageLoader.getInstance(itemView.getContext())
                                .load(news.getImages().get(position).getNrurl(), currentImage);
                    }
                }
            });
            ViewGroup.LayoutParams p = pager.getLayoutParams();
            // The pager height is 9/16 of the screen width; 1080 px gives 607.
            p.height = pager.getContext().getResources().getDisplayMetrics().widthPixels * 9 / 16;
            pager.setLayoutParams(p);

            if (news != null && news.getImages() != null && news.getImages().size() != 0) {
                // A new pager adapter is built on every bind, with zoom off so pages are plain
                // ImageViews, and with this holder as click listener so a tap on a page opens the
                // news.
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(false);
                // The cast requires the row to have been inflated with an Activity context.
                pagerAdapter.setActivityNews(news, (Activity) itemView.getContext(), this);
                pager.setAdapter(pagerAdapter);
                TextView content = (TextView) itemView.findViewById(R.id.content);

                // set the text color according to the theme
                TypedArray themeTypedArray = itemView.getContext().obtainStyledAttributes(ThemeAttrs.ThemeStyles.AppTheme);
                // Falls back to white when the theme attribute at index 9 of AppTheme is not set.
                int textColor = themeTypedArray.getColor(9, Color.WHITE);
                themeTypedArray.recycle();
                content.setTextColor(textColor);
                content.setText(news.getNtitle());

                ImageView indicator = (ImageView) itemView.findViewById(R.id.indicator);

                // The indicator is sized to the page count, with no padding, and shows the first
                // page until another is selected.
                indicator.setBackgroundDrawable(
                        new RoundProgressDrawable(pagerAdapter.getCount(), indicator.getWidth(),
                                indicator.getHeight(), 0, itemView.getContext()));

            } else {
                Toast.makeText(itemView.getContext(),
                        "test info -> image size of top level news is 0",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
