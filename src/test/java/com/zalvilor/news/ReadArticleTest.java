/*
 * Opens each kind of news the way a reader does, then checks which body fragment
 * NewsDetailActivity chooses and the read count it sends. openFromTab builds MainActivity, shows
 * the tab whose fragment argument data equals a news type, waits for the row with a given title,
 * taps it and builds NewsDetailActivity from the intent started. openCached instead saves a
 * made-up News to the app's cache and opens it by id, which lets typeBitsPickTheBodyInTheirOrder
 * combine type bits that no tab holds. body returns the fragment in the detail's container, and
 * waitForRead waits for a server statistic with action 7 for the news id.
 */
package com.zalvilor.news;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.zalvilor.news.adapter.TabPagerAdapter;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.HybridNewsFragment;
import com.zalvilor.news.fragments.ImageOnlyNewsFragment;
import com.zalvilor.news.fragments.NewsGroupFragment;
import com.zalvilor.news.fragments.PaperFragment;
import com.zalvilor.news.fragments.TextFragment;
import com.zalvilor.news.fragments.VideoFragment;
import com.zalvilor.news.fragments.WebViewFragment;
import com.zalvilor.news.model.DataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an article: a row of a home-screen tab opens NewsDetailActivity, whose body
 * follows the news type. WebView runs no JavaScript here, so for the web bodies the tests check
 * what the app loads into it.
 */
public class ReadArticleTest extends ServerTestBase {

    /**
     * Set by openFromTab, or directly by a test before it calls showTab, which reads it.
     */
    private MainActivity main;

    @Test
    public void hybridArticleLoadsThePageSwitchesPagesAndSizesText() throws Exception {
        // the article's own page is on a secure address
        String page = server.getNews("n101").get("nurl").getAsString().replace("http://", "https://");
        // The record is changed on the server before the tab loads, so the app receives the https
        // URL.
        server.getNews("n101").addProperty("nurl", page);
        NewsDetailActivity detail = openFromTab(1, "Recommended story 1");
        WebView web = (WebView) ((HybridNewsFragment) body(detail)).getView();
        // The hybrid body first loads the bundled newspaper.html asset, not the article's URL.
        assertEquals("file:///android_asset/news/newspaper.html", shadowOf(web).getLastLoadedUrl());

        // the old-page item shows the article's own page on the server, and then the app's again
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.mToolbar);
        // The oldPage item toggles: the first press loads the server page and the second returns
        // to the asset.
        toolbar.getMenu().performIdentifierAction(R.id.oldPage, 0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // that page gets no script call with the device's and the server's details
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        toolbar.getMenu().performIdentifierAction(R.id.oldPage, 0);
        assertEquals("file:///android_asset/news/newspaper.html", shadowOf(web).getLastLoadedUrl());

        // once the page has loaded, its script is asked for the news from the backup server
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/news/newspaper.html");
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:startGenerateHtml(\"127.0.0.1\"," + server.getBackupPort() + ","));
        assertTrue(call, call.contains(",\"n101\","));

        // the text-size item opens the popup, whose buttons size the page's text
        toolbar.getMenu().performIdentifierAction(R.id.font_size, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.large).performClick();
        // The large button sets the WebView's text zoom to 115 percent.
        assertEquals(115, web.getSettings().getTextZoom());
    }

    @Test
    public void galleryShowsEachImageWithItsDescriptionAndCountsTheRead() throws Exception {
        // 4 is the image-only type; its body is a pager of images with one title line and one
        // description.
        NewsDetailActivity detail = openFromTab(4, "Pictures: autumn in the park");
        View gallery = ((ImageOnlyNewsFragment) body(detail)).getView();
        TextView title = (TextView) gallery.findViewById(R.id.title);
        TextView description = (TextView) gallery.findViewById(R.id.content);
        // The title is prefixed with position/total counted from 1, so pager index 1 of three
        // images shows 2/3.
        assertEquals("1/3 Pictures: autumn in the park", title.getText().toString());
        assertEquals("Leaves on the path", description.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/3 Pictures: autumn in the park", title.getText().toString());
        assertEquals("The pond", description.getText().toString());
        waitForRead("n400");
    }

    @Test
    public void imageNewsWithoutImagesShowsItsText() throws Exception {
        // News of type 256 that has no images falls back to TextFragment, which shows title,
        // content and author.
        NewsDetailActivity detail = openFromTab(256, "Reader letter: more benches on the square");
        View text = ((TextFragment) body(detail)).getView();
        assertEquals("Reader letter: more benches on the square",
                ((TextView) text.findViewById(R.id.news_title)).getText().toString());
        assertEquals("The square has too few places to sit.",
                ((TextView) text.findViewById(R.id.news_content)).getText().toString());
        assertEquals("Reader", ((TextView) text.findViewById(R.id.author)).getText().toString());
        waitForRead("n25601");
    }

    @Test
    public void videoPlaysTheNewsVideo() throws Exception {
        NewsDetailActivity detail = openFromTab(16, "Video report 1");
        VideoView video = (VideoView) ((VideoFragment) body(detail)).getView();
        JsonObject resource = server.getNews("n1600").getAsJsonArray("images").get(0).getAsJsonObject();
        // The video path must be the nrurl of the news's first image resource.
        assertEquals(resource.get("nrurl").getAsString(), shadowOf(video).getVideoPath());
        waitForRead("n1600");
    }

    @Test
    public void groupShowsItsTextAndItsNewsFromTheServer() throws Exception {
        NewsDetailActivity detail = openFromTab(8192, "Group: the city marathon");
        View group = ((NewsGroupFragment) body(detail)).getView();
        assertEquals("Three reports on the marathon.", ((TextView) group.findViewById(R.id.text)).getText().toString());
        final ImageView image = (ImageView) group.findViewById(R.id.image);
        // The group's image arrives from the server later, so the test waits for a drawable before
        // using the list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // The group's first RecyclerView lists its member news, and tapping a row opens that
        // member, g1-2 here.
        View row = findRow((RecyclerView) first(group, RecyclerView.class), "Marathon report 2");
        row.performClick();
        assertEquals("g1-2", shadowOf(detail).getNextStartedActivity().getStringExtra("data"));
    }

    @Test
    public void paperOnAPhoneShowsItsPageFromTheServer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WebViewFragment paper = (WebViewFragment) showTab(WebViewFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf((WebView) paper.getView()).getLastLoadedUrl() != null;
            }
        });
        // fab reveals fullscreen_in_paper, which opens the detail for the paper shown, p1.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.fullscreen_in_paper).performClick();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((WebViewFragment) body(detail)).getView();
        // The detail's WebViewFragment must load the same server nurl as the tab did.
        assertEquals(server.getNews("p1").get("nurl").getAsString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void typeBitsPickTheBodyInTheirOrder() throws Exception {
        // the image-news bit comes before the paper bit, and without images it is text
        assertTrue(body(openCached(0x108, "red.png")) instanceof ImageOnlyNewsFragment);
        assertTrue(body(openCached(0x108, null)) instanceof TextFragment);
        // paper before group, group before image-only, image-only before video
        assertTrue(body(openCached(0x2008, "red.png")) instanceof WebViewFragment);
        // 0x2004 is group 0x2000 plus image-only 0x04, the types of tabs 8192 and 4.
        assertTrue(body(openCached(0x2004, "red.png")) instanceof NewsGroupFragment);
        // 0x14 is video 0x10, tab 16, plus image-only 0x04.
        assertTrue(body(openCached(0x14, "red.png")) instanceof ImageOnlyNewsFragment);
        assertTrue(body(openCached(0x20, "red.png")) instanceof HybridNewsFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void paperOnATabletIsThePdfViewAndCountsTheRead() throws Exception {
        // a PDF the server lacks: showing the paper is the paper tab's job
        assertTrue(body(openCached(0x08, "none.pdf")) instanceof PaperFragment);
        waitForRead("t8");
    }

    /** Opens a news of this type, with this file of the server as its one image, from the cache. */
    private NewsDetailActivity openCached(int ntid, String file) {
        News news = new News();
        // The nid is t plus the type in hex: 0x2008 gives t2008 and 0x08 gives the t8 waited for
        // in the tablet test.
        news.setNid("t" + Integer.toHexString(ntid));
        news.setNtid(ntid);
        news.setNtitle("Type " + ntid);
        news.setUser(new User());
        ArrayList<Resource> images = new ArrayList<>();
        // A null file leaves the image list empty rather than null, which is the no-image case the
        // text fallback is tested with.
        if (file != null) {
            Resource image = new Resource();
            // The image points at the server's /files/ directory under its HTTP base.
            image.setNrurl(server.getHttpBase() + "/files/" + file);
            images.add(image);
        }
        news.setImages(images);
        DataProvider.getInstance(RuntimeEnvironment.getApplication()).saveNews(news);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // The detail is opened by id alone, so it has to find the news that was just saved to
        // DataProvider.
        intent.putExtra("data", news.getNid());
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    private void waitForRead(final String nid) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject count : server.getStatistics()) {
                    // Action 7 is the count every read in this class is checked against.
                    if (count.get("action").getAsInt() == 7 && nid.equals(count.get("newsid").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Shows the home screen's tab of this news type and taps the row with this title. */
    private NewsDetailActivity openFromTab(final int type, String title) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.tab_pager)).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            // Tabs are matched by their fragment's int argument data, the news type, and the loop
            // stops at the first match.
            if (tabs.getItem(i).getArguments().getInt("data") == type) {
                ((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(i);
                findRow((RecyclerView) first(tabs.getItem(i).getView(), RecyclerView.class), title).performClick();
                break;
            }
        }
        return Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Shows the first tab whose fragment is an instance of type and returns that fragment, or null
     * when none is.
     */
    private Fragment showTab(Class<?> type) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_pager);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (type.isInstance(tabs.getItem(i))) {
                pager.setCurrentItem(i);
                return tabs.getItem(i);
            }
        }
        return null;
    }

    private static Fragment body(NewsDetailActivity detail) {
        // The detail puts its body in container, so this is the fragment chosen for the news type.
        return detail.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the list shows a row with this title and returns the row. */
    private static View findRow(final RecyclerView list, final String title) throws Exception {
        // A one-slot array lets the anonymous Callable hand the row back, since it can capture
        // only final locals.
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each try lays the list out again, so rows bound since the last try become
                // children.
                layOutOnScreen(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // If several rows show the title, the last one is kept.
                    if (shows(list.getChildAt(i), title)) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }
}
