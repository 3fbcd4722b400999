package com.zalvilor.news.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.adapter.ImagePagerAdapter;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.image.ImageLoader;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.LoadController;
import com.zalvilor.news.view.custom.BadgeDrawable;

/**
 * Image gallery for a news item. It shows a pager of images, an "n/total title" heading and each
 * image's description.
 */
public class ImageOnlyNewsFragment extends Fragment {

    /**
     * Opens at the first image.
     */
    public static Fragment newInstance(News news) {
        return newInstance(news, 0);
    }

    public static Fragment newInstance(News news, int selectedIndex) {
        Logger.debug(ImageOnlyNewsFragment.class.getName());
        Fragment fragment;
        // The news item must not be null. With no images it becomes a NullDataFragment, so this
        // fragment always has at least one image, which get(0) below relies on.
        if (news.getImages() == null || news.getImages().size() == 0) {
            fragment = NullDataFragment.newInstance(
                    R.string.invalid_data, -1);
        } else {
            fragment = new ImageOnlyNewsFragment();
            Bundle args = new Bundle();
            args.putSerializable("news_key", news);
            args.putSerializable("selected_index", selectedIndex);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleDescription();
        }
    };

    /**
     * Toggles between VISIBLE and INVISIBLE, so the layout keeps its space. Any state other than
     * INVISIBLE, GONE included, is hidden.
     */
    private void toggleDescription() {
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.description);
        if (container.getVisibility() == View.INVISIBLE) {
            Logger.debug("show des");
            container.setVisibility(View.VISIBLE);
        } else {
            Logger.debug("hide des");
            container.setVisibility(View.INVISIBLE);

        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.add(R.string.menu_item_comment);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        Drawable commentDrawable = getResources().getDrawable(R.drawable.ic_mode_comment_white_24dp);
        BadgeDrawable badgeDrawable = new BadgeDrawable(((News) getArguments().getSerializable("news_key")).getSubItems(), getResources().getDimension(R.dimen.fab_text_size),
                getResources().getColor(R.color.colorAccent),
                (int) getResources().getDimension(R.dimen.comment_number_drawable_bottom_margin));
        item.setIcon(new LayerDrawable(new Drawable[]{
                commentDrawable, badgeDrawable
        }));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only a NewsDetailActivity host opens comments. Elsewhere the click is consumed
                // and nothing happens.
                if (getActivity() instanceof NewsDetailActivity) {
                    ((NewsDetailActivity) getActivity()).getFavoriteManager().openComment("");
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoadController)getActivity()).setupToolbar(getResources().getColor(R.color.Grey_700),Color.BLACK);

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final News news = (News) getArguments().getSerializable("news_key");
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View rootView = layoutInflater.inflate(R.layout.news_detail_gallery, container, false);
        //pager
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        setupPager(viewPager, news);
        //title
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        // Starts at 1 to match pager item 0. A different selected index later fires
        // onPageSelected, which rewrites the heading.
        titleView.setText(buildTitle(1, viewPager.getAdapter().getCount(), news.getNtitle(), titleView.getTextSize()));
        //imageTitle
        TextView imageTitle = (TextView) rootView.findViewById(R.id.content);
        imageTitle.setMovementMethod(new LinkMovementMethod());
        imageTitle.setText(news.getImages().get(0).getNrdes());
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int selectedIndex = getArguments().getInt("selected_index", 0);
        // Index 0 is skipped because the pager already starts there. ViewPager clamps an
        // out-of-range index to the last page.
        if (selectedIndex != 0) {
            setCurrentItem(selectedIndex);
        }

    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoadController)getActivity()).showToolbarIfNeeded();
    }

    private void setupPager(final ViewPager viewPager, final News news) {
        ImagePagerAdapter adapter = new ImagePagerAdapter(false);
        adapter.setFragmentNews(news, asFragment(),clickListener);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The description, the 1-based heading and the image all follow the new position.
                // The image loads only when the adapter has a resource for that page.
                TextView contentView = (TextView) getView().findViewById(R.id.content);
                contentView.setText(news.getImages().get(position).getNrdes());
                ImagePagerAdapter adapter = (ImagePagerAdapter) viewPager.getAdapter();
                TextView title = (TextView) getView().findViewById(R.id.title);
                title.setText(buildTitle(position + 1, viewPager.getAdapter().getCount(), news.getNtitle(), title.getTextSize()));
                ImageView imageView = adapter.getView(position);
                Resource resource = adapter.getResource(position);
                if (resource != null) {
                    ImageLoader.getInstance(getContext()).load(resource.getNrurl(),
                            imageView, asFragment());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds "index/total title" with the index digits in the accent color at 1.5 times the size.
     * Example: index 12, total 30, "Foo" gives "12/30 Foo" with indexLength 2; at a 40px origin
     * size those two characters are 60px. The digit count assumes a non-negative index.
     */
    private SpannableStringBuilder buildTitle(int index, int total, String title, float originSize) {
        StringBuilder builder = new StringBuilder();
        builder.append(index).append("/").append(total).append(" ").append(title);
        int indexLength = 1;
        int value = index;
        while (value >= 10) {
            indexLength++;
            value /= 10;
        }

        SpannableStringBuilder styledTitle = new SpannableStringBuilder();
        styledTitle.append(builder.toString());
        styledTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, indexLength, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new AbsoluteSizeSpan((int) (3 * originSize / 2)), 0, indexLength, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        return styledTitle;
    }

    /**
     * Inside the anonymous listeners "this" is the listener, so this returns the fragment itself.
     */
    private Fragment asFragment() {
        return this;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            nextAnim = enter ? R.anim.fade_in : R.anim.fade_out;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug(getClassName() + " onAnimationStart");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.debug(getClassName() + " onAnimationRepeat");

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug(getClassName() + " onAnimationEnd");

            }
        });
        return animation;
    }

    public String getClassName() {
        return getClass().getCanonicalName();
    }

    private ViewPager viewPager;

}
