/*
 * Checks the news lists of MainActivity's recommended tab against the server from ServerTestBase,
 * together with the pieces they rest on: NewsListAdapter's choice of row holder, the banner's page
 * indicator, ProtocolCodec's type mapping, DateUtil's relative times and DataProvider's
 * cache-then-server loading. openRecommended builds the activity, finds the tab's RecyclerView,
 * waits for its first page and lays it out at 320 by 470 so that holders exist. The adapter tests
 * instead save News into DataProvider and create holders straight from a NewsListAdapter. Keys are
 * read through ItemSource, whose count leaves out the banner that the RecyclerView adapter counts.
 */
package com.zalvilor.news;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.news.adapter.ImagePagerAdapter;
import com.zalvilor.news.adapter.NewsListAdapter;
import com.zalvilor.news.adapter.TabPagerAdapter;
import com.zalvilor.news.bean.CacheKeyProvider;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DateUtil;
import com.zalvilor.news.util.ProtocolCodec;
import com.zalvilor.news.view.ItemSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news lists: the recommended tab of MainActivity against the stand-in server, and
 * the rules the lists rest on.
 */
public class NewsListTest extends ServerTestBase {

    /**
     * Set by openRecommended; the tap test reads the activities started from it.
     */
    private MainActivity main;

    /** Opens the home screen and waits for the recommended tab's first page, laid out. */
    private RecyclerView openRecommended() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_pager);
        // The first tab's fragment view; the list is its RecyclerView child, or the last such
        // child if there are several.
        ViewGroup tab = (ViewGroup) ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView list = null;
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof RecyclerView) {
                list = (RecyclerView) tab.getChildAt(i);
            }
        }
        // The list's adapter also serves as the ItemSource of news keys.
        final ItemSource items = (ItemSource) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getCount() > 0;
            }
        });
        // Without an explicit measure and layout, no holders exist for
        // findViewHolderForAdapterPosition to return.
        layOut(list);
        return list;
    }

    /**
     * A fixed 320 by 470 viewport; how many rows fit in it decides how far the list can scroll.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
    }

    /**
     * Collects the news keys in list order, without the banner.
     */
    private static List<String> keys(ItemSource items) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            keys.add(items.getItem(i));
        }
        return keys;
    }

    @Test
    public void listLoadsFromTheServerRefreshesNewerAndLoadsOlder() throws Exception {
        final RecyclerView list = openRecommended();
        final ItemSource items = (ItemSource) list.getAdapter();
        // the first page: the headline banner, then the ten newest
        assertEquals(11, list.getAdapter().getItemCount());
        // ItemSource holds only the news keys while the adapter adds the banner row, so the counts
        // are 10 and 11.
        assertEquals(Arrays.asList("n101", "n102", "n103", "n104", "n105", "n106", "n107", "n108", "n109", "n110"),
                keys(items));

        // The editors move story 12 to the top; pulling the list down brings it in front. The
        // spinner calls its listener when its animation ends, which Robolectric does not draw.
        server.getNews("n112").addProperty("nrtime", LocalDate.now() + " 23:59:59");
        // The list sits directly inside the SwipeRefreshLayout, whose private listener is fired by
        // reflection below.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // DataLoadPresenter ignores a load within 60 ms of the last one.
        Thread.sleep(100);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // n112 is now dated latest, so the refresh puts it in front.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "n112".equals(items.getItem(0));
            }
        });
        // Eleven keys now: n112 in front of the ten from before.
        assertEquals(11, items.getCount());

        // A second pause, so the load at the end of the list is not dropped for coming too soon
        // after the refresh.
        Thread.sleep(100);
        layOut(list);
        // Dragging until the list cannot scroll further reaches its end, which loads the older
        // page; one older story, n111, arrives.
        while (list.canScrollVertically(1)) {
            dragUp(list);
        }
        // Twelve keys, and with the banner the adapter reports 13 rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getCount() == 12;
            }
        });
        assertEquals("n111", items.getItem(11));
        assertEquals(13, list.getAdapter().getItemCount());
    }

    /** A finger drags the list up by 380 px. */
    private static void dragUp(RecyclerView list) {
        // Presses at y 400, then moves in 20 px steps every 50 ms from 380 down to 20, which makes
        // 19 moves, and lifts at 20. Two seconds of main-looper time then let the fling settle and
        // start any load it triggered.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 20; y -= 20) {
            time += 50;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void rowsTakeTheirKindFromTheNewsAndTheBannerShowsItsPage() throws Exception {
        RecyclerView list = openRecommended();
        // Position 0 is the banner row.
        View banner = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("TopLevelViewHolder", list.findViewHolderForAdapterPosition(0).getClass().getSimpleName());
        assertEquals("Headline: the new bridge opens", ((TextView) banner.findViewById(R.id.content)).getText().toString());
        ViewPager pages = (ViewPager) banner.findViewById(R.id.switcher);
        // The banner pager has three pages.
        assertEquals(3, pages.getAdapter().getCount());
        // n101 has no image, n102 one: the recommended tab puts it on the right
        assertEquals("TextOnlyViewHolder", list.findViewHolderForAdapterPosition(1).getClass().getSimpleName());
        assertEquals("RightImageViewHolder", list.findViewHolderForAdapterPosition(2).getClass().getSimpleName());
        assertEquals("Recommended story 2", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.news_title)).getText().toString());

        // The indicator draws its text rather than holding it in a TextView, so it is read by
        // drawing the view. The current page comes as one string and "/3" as another, and turning
        // the page changes the first.
        View indicator = banner.findViewById(R.id.indicator);
        assertEquals(Arrays.asList("1", "/3"), drawnText(indicator));
        pages.setCurrentItem(1);
        assertEquals(Arrays.asList("2", "/3"), drawnText(indicator));
    }

    /**
     * The view is drawn into a 100 by 100 bitmap canvas, and only the text draw events recorded by
     * the canvas shadow are collected.
     */
    private static List<String> drawnText(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void tappingARowOrTheBannerOpensTheArticle() throws Exception {
        RecyclerView list = openRecommended();
        // Row 1 is n101; the started intent carries the nid as its data extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n101", article.getStringExtra("data"));

        // The banner's first page opens n100, the headline's own nid.
        ViewPager pages = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switcher);
        ((ImagePagerAdapter) pages.getAdapter()).getView(0).performClick();
        assertEquals("n100", shadowOf(main).getNextStartedActivity().getStringExtra("data"));
    }

    @Test
    public void protocolCodecMapsEachListTypeToTheServersProtocol() {
        // Each pair is a list type and the protocol code it must map to. The single types are
        // powers of two, and sums such as 3, 65, 129 and 17 have codes of their own.
        int[][] typeToProtocol = {{1, 2}, {2, 7}, {4, 3}, {8, 4}, {16, 6}, {32, 5}, {64, 10}, {128, 8},
                {256, 9}, {512, 15}, {1024, 19}, {8192, 34}, {3, 25}, {65, 36}, {129, 35}, {17, 24},
                // no list, so no tab
                {4096, 0}, {16384, 0}};
        // The message names the type, so a failure shows which pair is off.
        for (int[] pair : typeToProtocol) {
            assertEquals("type " + pair[0], pair[1], ProtocolCodec.toProtocolCode(pair[0]));
        }
    }

    @Test
    public void rowKindFollowsTheTabAndTheImagesOfTheNews() {
        // saveNews stores each News where the adapter looks it up by key when choosing a row kind.
        DataProvider provider = DataProvider.getInstance(RuntimeEnvironment.getApplication());
        provider.saveNews(news("text"));
        provider.saveNews(news("one", "http://h/a.png"));
        provider.saveNews(news("three", "http://h/a.png", "http://h/b.jpg", "http://h/c.png"));
        // any resource that is not an image makes the row text only
        provider.saveNews(news("mixed", "http://h/a.png", "http://h/b.pdf", "http://h/c.png"));
        // On tab 2, after the banner, text gives text only, one image gives a right image, three
        // images give three images, and mixed gives text only. A key with no saved news is also
        // text only.
        assertEquals(Arrays.asList("TopLevelViewHolder", "TextOnlyViewHolder", "RightImageViewHolder",
                "ThreeImageViewHolder", "TextOnlyViewHolder", "TextOnlyViewHolder"),
                rowKinds(2, "text", "one", "three", "mixed", "not-cached"));
        assertEquals(Arrays.asList("TopLevelViewHolder", "RightImageViewHolder", "RightImageViewHolder"),
                rowKinds(1, "one", "three"));
        assertEquals(Arrays.asList("TopLevelViewHolder", "LargeImageViewHolder", "TextOnlyViewHolder"),
                rowKinds(4, "three", "text"));
        assertEquals(Arrays.asList("TopLevelViewHolder", "VideoViewHolder", "VideoViewHolder"),
                rowKinds(16, "one", "text"));
    }

    @Test
    public void aRecycledRowKeepsNoPictureOfTheLastNewsAndABannerMayLackImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataProvider provider = DataProvider.getInstance(app);
        // This News never gets an image list; the banner is built from it.
        News bare = new News();
        bare.setNid("bare");
        provider.saveNews(bare);
        // pictured is downloaded from the server's HTTP files, while local points at a path on the
        // device.
        provider.saveNews(news("pictured", server.getHttpBase() + "/files/red.png"));
        provider.saveNews(news("local", "/sdcard/red.png"));
        // setItems supplies the banner item and insertItems the rows, so positions 1 and 2 are
        // pictured and local. Binding position 0 must not fail for a banner without images.
        NewsListAdapter adapter = new NewsListAdapter(4, app);
        adapter.setItems(new ArrayList<>(Arrays.asList("bare")));
        adapter.insertItems(new ArrayList<>(Arrays.asList("pictured", "local")));
        FrameLayout parent = new FrameLayout(app);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)), 0);

        // One holder is bound to pictured, waits until the download shows, and is then bound to
        // local. The drawable must be gone after the rebind rather than left over from the earlier
        // news.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        final ImageView image = (ImageView) row.itemView.findViewById(R.id.image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        adapter.onBindViewHolder(row, 2);
        assertNull(image.getDrawable());
    }

    /**
     * One Resource per URL; with no URLs the news still gets an empty image list.
     */
    private static News news(String nid, String... urls) {
        News news = new News();
        news.setNid(nid);
        ArrayList<Resource> images = new ArrayList<>();
        for (String url : urls) {
            Resource image = new Resource();
            image.setNrurl(url);
            images.add(image);
        }
        news.setImages(images);
        return news;
    }

    /** The row holder of each position: a headline first, then the given news of the tab. */
    private static List<String> rowKinds(int tab, String... nids) {
        // The single setItems key gives the banner, which is always a TopLevelViewHolder. Holders
        // are only created and never bound, so getItemViewType alone decides each kind.
        Application app = RuntimeEnvironment.getApplication();
        NewsListAdapter adapter = new NewsListAdapter(tab, app);
        adapter.setItems(new ArrayList<>(Arrays.asList("three")));
        adapter.insertItems(new ArrayList<>(Arrays.asList(nids)));
        FrameLayout parent = new FrameLayout(app);
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            kinds.add(adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)).getClass().getSimpleName());
        }
        return kinds;
    }

    @Test
    public void relativeTimeCountsSecondsAndMinutesThenShowsTheDay() {
        Application app = RuntimeEnvironment.getApplication();
        // now is read once, and each case subtracts from it, so the elapsed time at the call is
        // just over the amount shown.
        long now = System.currentTimeMillis();
        assertEquals("just now", DateUtil.formatRelativeTime(new Date(now), app));
        assertEquals("30 s ago", DateUtil.formatRelativeTime(new Date(now - 30500), app));
        assertEquals("5 min ago", DateUtil.formatRelativeTime(new Date(now - 5 * 60000 - 500), app));
        // an hour or more: month/day, from the server's time text
        assertEquals("3/1", DateUtil.formatRelativeTime(DateUtil.parseDate("2015-03-01 08:30:00.0"), app));
    }

    @Test
    public void cachedItemsComeFirstThenTheServerSendsWhatLiesBeyond() throws Exception {
        // the recommended tab's first page is cached under the tab's title
        openRecommended();
        server.getNews("n112").addProperty("nrtime", LocalDate.now() + " 23:59:59");
        final List<Response> answers = new CopyOnWriteArrayList<>();
        // The callback is called once per answer, possibly off the test thread, so a
        // CopyOnWriteArrayList lets waitFor read the list while it grows.
        DataProvider.getInstance(RuntimeEnvironment.getApplication()).loadData(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                answers.add(response);
            }
        }, new News(), (byte) 2, (byte) 1, (byte) 0, 1, "r_NEWS_TYPE_RECOMMEND");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        // The first answer has source 2 and carries the ten keys cached from the opened tab.
        assertEquals(2, answers.get(0).getSource());
        assertEquals(Arrays.asList("n101", "n102", "n103", "n104", "n105", "n106", "n107", "n108", "n109", "n110"),
                nids(answers.get(0)));
        // the server is asked only for what is newer than the cached first: the headline and n112
        assertEquals(1, answers.get(1).getSource());
        assertEquals(Arrays.asList("n100", "n112"), nids(answers.get(1)));
    }

    /**
     * Turns each item of the answer's list into its cache key, which for news is the nid.
     */
    private static List<String> nids(Response response) {
        List<String> nids = new ArrayList<>();
        for (Object item : (List<?>) response.getObj()) {
            nids.add(((CacheKeyProvider) item).getCacheKey());
        }
        return nids;
    }
}
