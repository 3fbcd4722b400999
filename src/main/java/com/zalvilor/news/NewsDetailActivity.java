/*
 * Shows one news item: it loads the item from DataProvider by the id in the "data" extra and
 * places a body fragment, chosen from the item's type bits, into R.id.container. A toolbar offers
 * writing a comment, the comment list, collecting, font size, sharing and page switching, and it
 * is built only when setupToolbar is called, which also creates commentPresenter. Between onStart
 * and onStop the activity listens for local broadcasts about login requests, comment counts and
 * comment likes, and holds the share SDK handles that the share popup uses. Share results return
 * through the IUiListener callbacks here, and collection results through onResponse. The font size
 * is kept in SharedPreferences.
 */
package com.zalvilor.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Raise;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.presenter.CommentPresenter;
import com.zalvilor.news.presenter.LoginPresenter;
import com.zalvilor.news.fragments.CommentListFragment;
import com.zalvilor.news.fragments.HybridNewsFragment;
import com.zalvilor.news.fragments.ImageOnlyNewsFragment;
import com.zalvilor.news.fragments.NewsGroupFragment;
import com.zalvilor.news.fragments.PaperFragment;
import com.zalvilor.news.fragments.TextFragment;
import com.zalvilor.news.fragments.VideoFragment;
import com.zalvilor.news.fragments.WebViewFragment;
import com.zalvilor.news.fragments.WriteCommentFragment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DrawableUtil;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ShareUtil;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.view.custom.BadgeDrawable;
import com.zalvilor.news.view.PagedView;
import com.zalvilor.news.view.LoadController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one news item. The body fragment is chosen from the news type bits, and the
 * toolbar is built once, on the first setupToolbar call. Every fragment placed in R.id.container
 * uses detailFragmentTag, so a lookup by that tag always returns the one currently shown.
 */
public class NewsDetailActivity extends ThemableActivity
        implements IUiListener, LoadController {
    /**
     * Stays null until setupToolbar runs. showToolbarIfNeeded and the comment-count branch of the
     * receiver check for null because of this.
     */
    private Toolbar toolbar;
    /**
     * Null when DataProvider has no item for the intent id. The body fragment and checkCollected
     * are then skipped, but the toolbar, share and comment code read it without a check.
     */
    private News currentNews;
    /**
     * Non-null only between onStart and onStop. The share list reads it when an item is tapped.
     */
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Holds the collected flag that toggleCollection reads and onResponse writes. It is created in
     * initData, so it exists before the first onStart.
     */
    private LoginPresenter favoriteManager;
    /**
     * Created in setupToolbar. openWriteComment and the raise_comment branch of the receiver call
     * it without a null check.
     */
    private CommentPresenter commentPresenter;

    /**
     * Built on the first showCommentList call and reused after that, so it always shows the news
     * it was built with.
     */
    private Fragment commentListFragment;
    /**
     * Built once, with the hint and nid of the first call. Later openWriteComment calls reuse it
     * and their arguments are not applied.
     */
    private Fragment writeCommentFragment;
    private final String detailFragmentTag = "detail_fragment";

    /**
     * Guards setupToolbar so the menu is inflated and its listeners are attached only once.
     */
    private boolean toolbarInitialized = false;
    /**
     * Default toolbar icon tint, used until setupToolbar replaces it with the text color it
     * receives.
     */
    private int iconColor = Color.parseColor("#90000000");
    /**
     * Taken from the "ex_data" int extra. onResume handles the value 1 and then resets the field
     * to 0.
     */
    private int openMode;

    /**
     * Set to true by createContentFragment for image, text, paper, image-only and video bodies.
     * sendReadAction reads it, so it must run after the fragment has been created.
     */
    private boolean isArticleContent = false;
    @Override
    protected void onStart() {
        // Android requires the super call before the receiver is registered.
        super.onStart();
        /* 注册广播,用于处理登录请求和评论数更新*/
        IntentFilter filter = new IntentFilter();
        // The receiver handles these actions. It is unregistered in onStop, so broadcasts sent
        // while the activity is stopped are not seen.
        filter.addAction("com.zalvilor.client_need_to_login");
        filter.addAction("com.zalvilor.news.update_news_comment_count");
        filter.addAction("com.zalvilor.news.raise_comment");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        // Runs on every start, not only on create, so the star state is requested again each time
        // the screen returns to the front.
        if (currentNews != null) {
            favoriteManager.checkCollected(currentNews.getNid());
        }
        /*在onStart中创建分享api对象,在onStop中释放*/
        wxApi = ShareUtil.createWeChatApi(getContext());
        // A fresh pair of handles is created on each start, because onStop releases them and sets
        // them to null.
        tencent = ShareUtil.createTencentApi(getContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handles are released before the fields are cleared, so ShareUtil still receives the
        // live objects.
        ShareUtil.releaseSdks(wxApi, tencent);
        wxApi = null;
        tencent = null;
        /*注销该广播*/
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData, because the fragment container and the popups
        // need its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        initData();
        // Called after initData because createContentFragment, run inside initData, sets
        // isArticleContent, which this method checks.
        sendReadAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume replaces the container with the comment list and pushes a
        // back-stack entry; a return from login or share keeps what is shown.
        if (openMode == 1) {
            showCommentList();
            openMode = 0;
        }
    }

    private void initData() {
        favoriteManager = new LoginPresenter(this);
        // The news id arrives as the "data" string extra and is used as the DataProvider key.
        String nid = getIntent().getStringExtra("data");
        currentNews = DataProvider.getInstance(getContext()).getNews(nid);
        openMode = getIntent().getIntExtra("ex_data", 0); /*显示模式:1为显示最新评论列表,其他显示新闻阅读界面*/
        logWindowMetrics();
        // Both popups are built once here and only shown later from the toolbar listener.
        addContentFragment(currentNews);
        initFontSizePopup();
        initSharePopup();
    }

    /**
     * Created by initFontSizePopup and shown at the bottom of the window from the font_size menu
     * item.
     */
    private PopupWindow fontSizePopup;
    /**
     * The codes 1 to 4 are stored under "font_size" and are also set as the Integer tags of the
     * four popup buttons.
     */
    private final int fontSizeSmall = 1;
    private final int fontSizeMiddle = 2;
    private final int fontSizeLarge = 3;
    private final int fontSizeExtraLarge = 4;
    /**
     * One listener is shared by all four size buttons. The button is identified by its view id for
     * the size and by its tag for the highlight.
     */
    private View.OnClickListener fontSizeClickListener = new View.OnClickListener() {
        /**
         * 点击切换之后,通知HybridNewsFragment更新字号
         */
        @Override
        public void onClick(View v) {
            int fontSize;
            // Every sibling in the parent is cast to Button and must carry an Integer tag. For
            // example, tapping large (tag 3) gives it white text on Red_200, and resets small,
            // middle and extra large to black text on white.
            ViewGroup parent = (ViewGroup) v.getParent();
            View child;
            Button childButton;
            for (int i = 0; i < parent.getChildCount(); i++) {
                child = parent.getChildAt(i);
                childButton = (Button) child;
                if (((Integer) child.getTag()).intValue() == ((Integer) v.getTag()).intValue()) {
                    childButton.setTextColor(Color.WHITE);
                    childButton.setBackgroundColor(getResources().getColor(R.color.Red_200));
                } else {
                    childButton.setBackgroundColor(Color.WHITE);
                    childButton.setTextColor(getResources().getColor(R.color.black_with_opacity_87));
                }
            }

            // Starts from the stored size, so a view id outside the four cases saves the current
            // value again.
            fontSize = loadFontSize();
            switch (v.getId()) {
                case R.id.small:
                    fontSize = fontSizeSmall;
                    break;
                case R.id.middle:
                    fontSize = fontSizeMiddle;
                    break;
                case R.id.large:
                    fontSize = fontSizeLarge;
                    break;
                case R.id.extra_large:
                    fontSize = fontSizeExtraLarge;
                    break;
            }

            // The lookup by the shared tag returns whatever body is shown now. Only
            // HybridNewsFragment is resized here, but the size is saved for every body type.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(detailFragmentTag);
            /*如果是HybridNewsFragment则设置字号大小*/
            if (fragment instanceof HybridNewsFragment) {
                ((HybridNewsFragment) fragment).setTextSize(fontSize);
            }

            saveFontSize(fontSize);

        }
    };

    /**
     * 保存用户设置的字号大小数据
     *
     * @param fontSize
     */
    private void saveFontSize(int fontSize) {
        // Uses the private "wisco_news" file. apply() writes in the background, so the value can
        // be read back at once even before it reaches disk.
        SharedPreferences sp = getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("font_size", fontSize);
        editor.apply();
    }

    private int loadFontSize() {
        SharedPreferences sp = getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        // Returns middle (2) when no size has been saved yet.
        return sp.getInt("font_size", fontSizeMiddle);
    }

    /**
     * 检查新闻的类型，根据类型初始化对应的View
     *
     */
    private void addContentFragment(News news) {

        // When news is null no fragment is added, but the empty transaction is still committed and
        // the container stays blank.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = createContentFragment(news);

        if (fragment != null) {
            // The fragment is added without a back-stack entry, so it is the bottom page that the
            // comment and write screens return to.
            transaction.add(R.id.container, fragment, detailFragmentTag);
        }
        transaction.commit();
    }

    /**
     * The first matching bit wins, in this order: 0x100, 0x08, 0x2000, 0x04, 0x10, then the hybrid
     * default. For example, ntid 0x10C has bits 0x100, 0x08 and 0x04, so it takes the 0x100 branch
     * and becomes ImageOnlyNewsFragment if it has images, or TextFragment if its image list is
     * null or empty.
     */
    private Fragment createContentFragment(News news) {
        if (news == null) return null;
        int ntid = news.getNtid();
        // Each flag tests one bit of ntid, so a single item can carry several of them.
        boolean isEPaper = (ntid & 0x08) == 0x08;
        boolean isImageOnly = (ntid & 0x04) == 0x04;
        boolean isImageNews = (ntid & 0x100) == 0x100;
        boolean isVideo = (ntid & 0x10) == 0x10;
        boolean isNewsGroup = (ntid & 0x2000) == 0x2000;

        Fragment fragment;

        if (isImageNews) {
            isArticleContent = true;
            if (news.getImages() != null && news.getImages().size() > 0) {
                fragment = ImageOnlyNewsFragment.newInstance(news);
            } else {
                fragment = TextFragment.newInstance(news);
            }
        } else if (isEPaper) {
            // On a tablet the paper body counts as article content. On a phone the WebViewFragment
            // branch leaves isArticleContent false, so no read action is sent.
            if (DeviceUtil.isTablet()) {
                isArticleContent =true;
                fragment = PaperFragment.newInstance(news);
            } else {
                fragment = WebViewFragment.newInstance(-1, news);
            }
        } else if (isNewsGroup) {
            fragment = NewsGroupFragment.newInstance(news);
        } else if (isImageOnly) {
            isArticleContent =true;
            fragment = ImageOnlyNewsFragment.newInstance(news);
        } else if (isVideo) {
            isArticleContent =true;
            fragment = VideoFragment.newInstance(news);
        } else {
            fragment = HybridNewsFragment.newInstance(news);
        }
        return fragment;
    }

    public LoginPresenter getFavoriteManager() {
        return favoriteManager;
    }

    @Override
    public void showMessage(int resId) {
        // Shows string resource resId in a long Snackbar anchored at root_layout. All user messages
        // in this screen go through here.
        showSnackbar(findViewById(R.id.root_layout), resId);
    }

    /**
     * 显示Snackbar
     *
     * @param view
     * @param resId
     */
    public void showSnackbar(final View view, final int resId) {
        // A Snackbar must be shown on the UI thread, so calls from other threads are posted there
        // with the same view and resource.
        if (DeviceUtil.isMainThread()) {
            Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 此处设置Toolbar的隐藏
     */
    @Override
    public void hideToolbar() {
        // Hides the toolbar while content loads. showToolbarIfNeeded and showToolbar make it
        // visible again.
        findViewById(R.id.mToolbar).setVisibility(View.GONE);
    }

    /**
     * Used by showToolbarIfNeeded. Like hideToolbar, it looks the view up by id, so it works even
     * before setupToolbar has run.
     */
    public void showToolbar() {
        findViewById(R.id.mToolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(final Response response) {
        // The callback may arrive off the UI thread. runOnUiThread runs the block at once when
        // already on it and posts it otherwise, so the menu icon is always changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For protocol 15, args1 values 4 and 1 mark the news as collected and set the
                // collected flag; only 1 also shows a message. Value 3 marks it removed and
                // clears the flag. Other values, and protocol 16, change nothing. The flag decides
                // which request the next toggleCollection sends.
                if (response.getProtocol() == 15) {
                    switch (response.getArgs1()) {
                        case 4:
                            favoriteManager.setCollected(true);
                            // Passes the field iconColor, which holds the textColor from
                            // setupToolbar once that has run.
                            updateCollectionIcon(true, iconColor);
                            break;
                        case 1:
                            showMessage(R.string.collect_operation_succeed);
                            favoriteManager.setCollected(true);
                            updateCollectionIcon(true, iconColor);
                            break;
                        case 3:
                            favoriteManager.setCollected(false);
                            showMessage(R.string.collection_remove_succeed);
                            updateCollectionIcon(false, iconColor);
                            break;
                    }
                } else if (response.getProtocol() == 16) {
                }
            }
        });
    }

    /**
     * @param alpha 窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window. The share list sets 0.6 and the popup's
        // dismiss listener restores 1.0.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Only writes the decor view's visible frame, size and positions to the debug log. Nothing
     * reads these values.
     */
    public void logWindowMetrics() {
        View view = getWindow().getDecorView();
        int[] locationInWindow = new int[2];
        view.getLocationInWindow(locationInWindow);
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        Rect visibleFrame = new Rect();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        Logger.debug(String.format("visible rect : top->%d,right->%d,bottom->%d,left->%d",
                visibleFrame.top, visibleFrame.right, visibleFrame.bottom, visibleFrame.left));
        Logger.debug(String.format("DecorView w->%d,h->%d,locationInWindowX->%d," +
                        "locationInWindowY->%d,locationOnScreenX->%d,locationOnScreenY->%d",
                view.getWidth(), view.getHeight(), locationInWindow[0], locationInWindow[1], locationOnScreen[0], locationOnScreen[1]));
    }

    /**
     * Requires setupToolbar to have run once, because commentPresenter is created there.
     */
    public void openWriteComment(String hint, String nid) {
        /**
         * 如果没有登录就转向登录界面
         */
        if (!commentPresenter.isLoggedIn()) {
            // When not logged in, this broadcasts the login action. While the activity is started,
            // its own receiver picks that up and opens LoginActivity.
            Intent nIntent = new Intent("com.zalvilor.client_need_to_login");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(nIntent);
            return;
        }

        /**
         * 载入一个framgent
         */
        hideToolbar();
        // The same instance is reused across calls, so text typed earlier and the first hint
        // remain.
        if (writeCommentFragment == null) {
            writeCommentFragment = WriteCommentFragment.newInstance(hint, nid);
        }

        Fragment nFragment;

        nFragment = getSupportFragmentManager().findFragmentByTag(detailFragmentTag);

        // Skips the transaction when the write screen is already shown, so repeated taps do not
        // stack duplicate back-stack entries.
        if (nFragment instanceof WriteCommentFragment) {
            Logger.debug("do not need replace fragment");
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaced with a back-stack entry, so Back returns to the fragment shown before.
            transaction.replace(R.id.container, writeCommentFragment, detailFragmentTag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Unlike openWriteComment, this does not check what is currently shown, so each call commits a
     * replace and adds one back-stack entry.
     */
    private void showCommentList() {
        if (commentListFragment == null) {
            commentListFragment = CommentListFragment.newInstance(currentNews);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, commentListFragment, detailFragmentTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void setupToolbar(int textColor, int bgColor) {
        // Runs only once, so colors passed in later calls are ignored. Code that needs toolbar,
        // commentPresenter or the comment badge depends on this having run.
        if (!toolbarInitialized) {
            // The toolbar field is set here, and it is what the null checks elsewhere test for.
            toolbar = (Toolbar) findViewById(R.id.mToolbar);
            toolbar.setBackgroundColor(bgColor);
            iconColor = textColor;
            // Created here rather than in initData, so any comment feature needs this method to
            // have run first.
            commentPresenter = new CommentPresenter(this);
            toolbar.inflateMenu(R.menu.menu_detail);
            toolbar.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                }
            });

            /**
             * 这里实际上不是一个Menu Item 而是一个ActionMenuView
             */
            ActionMenuView mWriteCommentItem = (ActionMenuView) toolbar.findViewById(R.id.write_comment);
            mWriteCommentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hint is the comment_head_start string followed by the title in double
                    // quotes. A title of Foo gives <head>"Foo".
                    openWriteComment(String.format("%s\"%s\"", getString(R.string.comment_head_start),
                            currentNews.getNtitle()), currentNews.getNid());
                }
            });

            ImageView mWriteCommentImage = (ImageView) mWriteCommentItem.findViewById(R.id.write_comment_image);
            TextView mWriteCommentText = (TextView) mWriteCommentItem.findViewById(R.id.write_comment_text);
            // Tints the write-comment icon and label with textColor so they match the other
            // toolbar icons.
            mWriteCommentImage.setImageDrawable(DrawableUtil.tintDrawable(mWriteCommentImage.getDrawable(), textColor));
            mWriteCommentText.setTextColor(textColor);
            // The outline star is the starting icon. updateCollectionIcon swaps it when a
            // collection response arrives.
            toolbar.getMenu().findItem(R.id.collection).setIcon(DrawableUtil.tintDrawable(getResources()
                    .getDrawable(R.drawable.ic_star_border_white_24dp), textColor));
            toolbar.getMenu().findItem(R.id.oldPage).setIcon(DrawableUtil.tintDrawable(
                    getResources().getDrawable(R.drawable.ic_compare_arrows_white_24dp), textColor));

            MenuItem commentItem = toolbar.getMenu().findItem(R.id.comment);
            commentItem.setIcon(DrawableUtil.tintDrawable(commentItem.getIcon(), textColor));
            // The badge shows currentNews.getSubItems(), drawn in textColor with the comment
            // text-size and bottom-margin dimensions.
            BadgeDrawable commentDrawable = new BadgeDrawable(currentNews.getSubItems(),
                    getResources().getDimension(R.dimen.comment_number_drawable_text_size), textColor,
                    (int) getResources().getDimension(R.dimen.comment_number_drawable_bottom_margin));
            // Layer 0 is the tinted icon and layer 1 the count badge. updateCommentBadge reuses
            // layer 0 and swaps only the badge.
            Drawable[] drawables = new Drawable[]{commentItem.getIcon(), commentDrawable};
            commentItem.setIcon(new LayerDrawable(drawables));
            // The item's own listener returns true, which consumes the click, so the toolbar
            // listener below never sees the comment item.
            commentItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showCommentList();

                    return true;
                }
            });

            // Only the icon is tinted here. The click is handled by the R.id.share case of the
            // toolbar listener.
            MenuItem shareItem = toolbar.getMenu().findItem(R.id.share);
            shareItem.setIcon(DrawableUtil.tintDrawable(shareItem.getIcon(), textColor));

            // Handles share, collection, font size and oldPage. Any other id falls through and is
            // still reported as handled.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.share:
                            // Both popups are anchored to the decor view at the bottom with no
                            // offset, so they sit along the bottom edge of the window.
                            sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                            break;
                        case R.id.collection:
                            toggleCollection();
                            break;
                        case R.id.font_size:
                            fontSizePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                            break;
                        case R.id.oldPage:
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(detailFragmentTag);
                            // Only a body that implements PagedView reacts and is sent to page 1.
                            // Other bodies ignore the item.
                            if (fragment instanceof PagedView) {
                                ((PagedView) fragment).setPage(1);
                            }
                            break;
                    }

                    return true;

                }
            });

            // Set last, after every view lookup and listener in the block has been set up.
            toolbarInitialized = true;
        }
    }

    @Override
    public void updateCommentBadge() {
        /*更新Toolbar中的评论数目*/
        MenuItem item = toolbar.getMenu().findItem(R.id.comment);
        // Assumes setupToolbar already ran: toolbar must be set, and the comment icon must be the
        // LayerDrawable built there.
        LayerDrawable drawable = (LayerDrawable) item.getIcon();
        // The count is read again from currentNews.getSubItems(), drawn in the current iconColor.
        BadgeDrawable commentDrawable = new BadgeDrawable(currentNews.getSubItems(),
                getResources().getDimension(R.dimen.comment_number_drawable_text_size), iconColor,
                (int) getResources().getDimension(R.dimen.comment_number_drawable_bottom_margin));
        // Layer 0 of the old LayerDrawable is reused, so the tinted icon stays and only the badge
        // layer is new.
        item.setIcon(new LayerDrawable(new Drawable[]{drawable.getDrawable(0), commentDrawable}));
    }

    /**
     * Toolbar不可见时重新显示
     */
    @Override
    public void showToolbarIfNeeded() {
        // toolbar is null until setupToolbar runs, so nothing is shown before that.
        if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
            Logger.debug("showToolbarIfNeeded");
            showToolbar();
        }
    }


    /**
     * 收藏开始操作
     */
    public void toggleCollection() {
        // A true flag sends removeFromCollection and false sends addToCollection. The last
        // protocol-15 response sets the flag.
        if (favoriteManager.isCollected()) {
            // Which request is sent depends only on the local flag, so the star reflects the
            // server only after the matching onResponse.
            favoriteManager.removeFromCollection(currentNews.getNid());
        } else {
            favoriteManager.addToCollection(currentNews.getNid());
        }
    }

    /**
     * @param collected 是否收藏
     * @param iconColor 改变icon的颜色
     */
    public void updateCollectionIcon(boolean collected, int iconColor) {
        // A collected item gets the filled star in Amber_500, whatever iconColor is passed.
        // Otherwise the outline star is tinted with the iconColor argument.
        MenuItem item = toolbar.getMenu().findItem(R.id.collection);
        if (collected) {
            item.setIcon(DrawableUtil.tintDrawable(getResources().getDrawable(R.drawable.ic_star_white_24dp),
                    getResources().getColor(R.color.Amber_500)));
        } else {
            item.setIcon(DrawableUtil.tintDrawable(getResources().getDrawable(R.drawable.ic_star_border_white_24dp), iconColor));
        }
    }

    private void initFontSizePopup() {
        fontSizePopup = new PopupWindow();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.font_size, null);
        Button small = (Button) view.findViewById(R.id.small);
        // Tags must be Integers because fontSizeClickListener unboxes them to compare buttons.
        small.setTag(fontSizeSmall);
        Button middle = (Button) view.findViewById(R.id.middle);
        middle.setTag(fontSizeMiddle);
        Button large = (Button) view.findViewById(R.id.large);
        large.setTag(fontSizeLarge);
        Button extraLarge = (Button) view.findViewById(R.id.extra_large);
        extraLarge.setTag(fontSizeExtraLarge);

        // Highlights the button for the stored size. A stored value outside 1 to 4 leaves all four
        // buttons unhighlighted.
        switch (loadFontSize()) {
            case fontSizeSmall:
                small.setTextColor(Color.WHITE);
                small.setBackgroundColor(getResources().getColor(R.color.Red_200));
                break;
            case fontSizeMiddle:
                middle.setTextColor(Color.WHITE);
                middle.setBackgroundColor(getResources().getColor(R.color.Red_200));
                break;
            case fontSizeLarge:
                large.setTextColor(Color.WHITE);
                large.setBackgroundColor(getResources().getColor(R.color.Red_200));
                break;
            case fontSizeExtraLarge:
                extraLarge.setTextColor(Color.WHITE);
                extraLarge.setBackgroundColor(getResources().getColor(R.color.Red_200));
                break;
        }
        small.setOnClickListener(fontSizeClickListener);
        middle.setOnClickListener(fontSizeClickListener);
        large.setOnClickListener(fontSizeClickListener);
        extraLarge.setOnClickListener(fontSizeClickListener);
        /*首先重新界定窗口高度*/
        fontSizePopup.setContentView(view);
        fontSizePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        fontSizePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        /*使能popup内部可以点击*/
        fontSizePopup.setFocusable(true);
        // White background drawable for the popup window.
        fontSizePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
    }

    private PopupWindow sharePopup;

    private void initSharePopup() {
        // The two arrays are parallel, and their order gives the list positions the click listener
        // switches on: 0 and 1 for the WeChat targets, 2 for QZone, 3 for QQ.
        int[] reId = new int[]{R.drawable.logo_wechat, R.drawable.logo_wechatmoments, R.drawable.logo_qzone, R.drawable.logo_qq};
        int[] reString = new int[]{R.string.share_to_wx, R.string.share_to_wx_zone,
                R.string.share_to_qzone, R.string.share_to_qq};
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (int k = 0; k < reId.length; k++) {
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("icon", reId[k]);
            temp.put("string", getString(reString[k]));
            dataList.add(temp);
        }

        // SimpleAdapter binds the "icon" resource id to R.id.icon and the "string" text to
        // R.id.text in each share_item row.
        SimpleAdapter sAdapter = new SimpleAdapter(getContext(), dataList,
                R.layout.share_item, new String[]{"icon", "string"}, new int[]{R.id.icon, R.id.text});
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.share, null);
        ListView listView = (ListView) itemView.findViewById(R.id.list);
        listView.setAdapter(sAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Both WeChat positions check that the app is installed before sharing and
                        // show wx_not_installed otherwise. The share type argument 0 or 1 picks
                        // the target.
                        if (wxApi.isWXAppInstalled()) {
                            ShareUtil.shareToWeChat(currentNews, wxApi, getContext(), 0);
                            // The window is dimmed after the share call. The popup's dismiss
                            // listener restores it.
                            setWindowAlpha(0.6f);
                            sendShareStatistics(1);
                        } else {
                            showMessage(R.string.wx_not_installed);
                        }
                        break;
                    case 1:
                        if (wxApi.isWXAppInstalled()) {
                            ShareUtil.shareToWeChat(currentNews, wxApi, getContext(), 1);
                            setWindowAlpha(0.6f);
                            sendShareStatistics(2);
                        } else {
                            showMessage(R.string.wx_not_installed);
                        }
                        break;
                    case 2:
                        ShareUtil.shareToQzone(getContext(), currentNews, getUiListener(), tencent);
                        setWindowAlpha(0.6f);
                        // The statistics codes do not follow the list order: position 2 sends 4
                        // and position 3 sends 3.
                        sendShareStatistics(4);
                        break;
                    case 3:
                        ShareUtil.shareToQQ(getContext(), currentNews, getUiListener(), tencent);
                        setWindowAlpha(0.6f);
                        sendShareStatistics(3);
                        break;
                }
            }
        });
        // The popup is created focusable, spans the full width and wraps its content height.
        sharePopup = new PopupWindow(itemView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        sharePopup.setAnimationStyle(R.style.bottom_sheet_animation);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                /*恢复窗口透明度*/
                setWindowAlpha(1.0f);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Tencent SDK so it can call onComplete, onError or onCancel on
        // this activity, which getUiListener returns.
        Tencent.onActivityResultData(requestCode, resultCode, data, getUiListener());
    }

    @Override
    public void onComplete(Object o) {
        // Each of the three share outcomes only shows a Snackbar message. onError also logs the
        // SDK's error code, message and detail.
        showMessage(R.string.share_complete);
    }

    @Override
    public void onError(UiError uiError) {
        showMessage(R.string.share_failed);
        Logger.error(String.format("share article: error code -> %d,error message -> %s, error detail -> %s", uiError.errorCode, uiError.errorMessage,
                uiError.errorDetail));
    }

    @Override
    public void onCancel() {
        showMessage(R.string.share_cancel);
    }

    public IUiListener getUiListener() {
        return this;
    }

    /*发送新闻分享统计广播*/
    public void sendShareStatistics(int method) {
        // The extras follow the same pattern as the read action: "data" holds the method code and
        // "ex_data" the news id.
        Intent nIntent = new Intent("com.zalvilor.news.share_article_statistics");
        nIntent.putExtra("data", method);
        nIntent.putExtra("ex_data", currentNews.getNid());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(nIntent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("receive intent");

            // The action string is compared on the receiving side, so a broadcast with a null
            // action would throw here.
            if (action.equals("com.zalvilor.client_need_to_login")) {
                Intent nIntent = new Intent(getContext(), LoginActivity.class);
                // Marks the launch with the string extra "for_login" under "ex_data".
                nIntent.putExtra("ex_data", "for_login");
                startActivity(nIntent);
            } else if (action.equals("com.zalvilor.news.update_news_comment_count")) {
                // The count defaults to 0 when the "data" extra is missing. A missing "ex_data" id
                // leads to a null nid, which the equals check below dereferences.
                String nid = intent.getStringExtra("ex_data");
                int count = intent.getIntExtra("data", 0);

                /*更新本地数据库*/
                DataProvider dataProvider = DataProvider.getInstance(getContext());
                // The database is updated before the ids are compared, so a count for a different
                // news item is still stored.
                dataProvider.updateCommentCount(nid, count);

                /**
                 * 更新Toolbar中的图标提示
                 */
                if (!nid.equals(currentNews.getNid())) {
                    showMessage(R.string.incompatible_news_id);
                } else {
                    // The badge lives on the toolbar menu, which exists only after setupToolbar.
                    if (toolbar == null) return;

                    MenuItem item = toolbar.getMenu().findItem(R.id.comment);
                    // Unlike updateCommentBadge, this uses the broadcast count and fab_text_size,
                    // and it rebuilds layer 0 from a freshly tinted chat-bubble icon.
                    BadgeDrawable badgeDrawable = new BadgeDrawable(count,
                            getResources().getDimension(R.dimen.fab_text_size), iconColor,
                            (int) getResources().getDimension(R.dimen.comment_number_drawable_bottom_margin));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_chat_bubble_outline_white_24dp);
                    drawable = DrawableUtil.tintDrawable(drawable, iconColor);
                    item.setIcon(new LayerDrawable(new Drawable[]{drawable, badgeDrawable}));
                }
            } else if (action.equals("com.zalvilor.news.raise_comment")) {
                // A like tapped in the comment list goes to the presenter that handles 17.
                commentPresenter.raiseComment((Raise) intent.getSerializableExtra("data"));
            }
        }
    };

    public void sendReadAction() {
        // A read action is sent only when the item exists, has an id, and got a body that sets
        // isArticleContent.
        if (currentNews != null && currentNews.getNid() != null && isArticleContent) {
            Logger.debug("send read action");
            // The news id goes in "ex_data", matching the other broadcasts in this class.
            Intent readIntent = new Intent("com.zalvilor.news.read_article_action");
            readIntent.putExtra("ex_data", currentNews.getNid());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(readIntent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * The LoadController start and finish callbacks do nothing here. Toolbar visibility is handled
     * through hideToolbar and showToolbarIfNeeded instead.
     */
    @Override
    public void onStart(int total) {

    }

    @Override
    public void onFinish(int responseCode) {

    }
}
