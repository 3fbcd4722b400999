/*
 * Drives the home screen's paper tab against the test server. On a phone it waits until the tab's
 * WebView loads a paper's page, picks other dates through the date picker and opens the paper
 * shown; on a tablet it checks the downloaded PDF. openPaperTab must run first in each test,
 * because it builds the MainActivity held in main, which waitForPage, pickDate and the assertions
 * all read. A paper is matched by comparing the WebView's last loaded URL with the nurl the server
 * holds for its news id: p1 for today, p2 for yesterday, and none for five days back.
 */
package com.zalvilor.news;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.zalvilor.news.adapter.TabPagerAdapter;
import com.zalvilor.news.fragments.PaperFragment;
import com.zalvilor.news.fragments.WebViewFragment;
import com.zalvilor.news.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PaperTest extends ServerTestBase {
    /**
     * Set by openPaperTab and null until then, so every helper that reads it depends on that call.
     */
    private MainActivity main;

    @Test
    public void paperTabShowsTodaysPaperAnotherDatesAndOpensTheArticle() throws Exception {
        // On a phone the paper tab's fragment is a WebViewFragment; the tablet test casts the same
        // result to PaperFragment.
        WebViewFragment paper = (WebViewFragment) openPaperTab();
        // WebView runs no page here: what the tab loads is the paper's page on the server.
        waitForPage(paper, "p1");

        // The floating button must be tapped first; only then is the fullscreen button visible,
        // which the assert checks before the date is changed.
        main.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fullscreen_in_paper).getVisibility());
        // Yesterday is expected to show news p2, so the wait below ends only once the tab has
        // switched pages.
        pickDate(LocalDate.now().minusDays(1));
        waitForPage(paper, "p2");

        // Fullscreen opens NewsDetailActivity with the id of the paper now shown, so the extra
        // must be p2, not p1, proving the tab follows the picked date.
        main.findViewById(R.id.fullscreen_in_paper).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p2", detail.getStringExtra("data"));
    }

    @Test
    public void aDateWithoutPaperSaysSo() throws Exception {
        WebViewFragment paper = (WebViewFragment) openPaperTab();
        waitForPage(paper, "p1");
        main.findViewById(R.id.fab).performClick();
        pickDate(LocalDate.now().minusDays(5));
        // The no-data message can appear anywhere under root_layout, and waitFor keeps the
        // assertion from running before the server has answered.
        waitForText(main.findViewById(R.id.root_layout), R.string.no_data_for_show);
        // the paper shown stays
        assertEquals(server.getNews("p1").get("nurl").getAsString(),
                shadowOf((WebView) paper.getView()).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletDownloadsTodaysPdfAndOpensIt() throws Exception {
        // The sw600dp-w960dp-h600dp-land qualifiers make DeviceUtil.isTablet true, which is why
        // the tab is cast to PaperFragment below.
        assertTrue(DeviceUtil.isTablet());
        final PaperFragment paper = (PaperFragment) openPaperTab();
        String url = server.getNews("p1").getAsJsonArray("images").get(0).getAsJsonObject().get("nrurl").getAsString();
        // The expected file is cache/pdf/ plus DeviceUtil.fileNameFor of the first image's nrurl
        // of p1, plus .pdf.
        File pdf = new File(new File(main.getCacheDir(), "pdf"), DeviceUtil.fileNameFor(url) + ".pdf");
        try {
            // The wait ends only if the pager gets an adapter, which needs the renderer to open;
            // here the renderer's RuntimeException ends it instead and control goes to the catch.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return paper.getView() != null
                            && ((ViewPager) paper.getView().findViewById(R.id.pager)).getAdapter() != null;
                }
            });
            // fail throws an AssertionError, which the RuntimeException catch does not take, so
            // reaching this line fails the test.
            fail("PdfRenderer opened the paper: check its two pages instead");
        } catch (RuntimeException hostHasNoPdfium) {
            // The downloaded file goes to AndroidPdfRenderer. Robolectric has no pdfium: PdfRenderer's
            // native document stays null and its constructor fails, so neither the page count nor
            // the pages' pixels can be seen on this host.
            StringWriter trace = new StringWriter();
            hostHasNoPdfium.printStackTrace(new PrintWriter(trace));
            // Both frames must appear in the trace, so the exception is the renderer's constructor
            // reached through AndroidPdfRenderer and not some other RuntimeException.
            assertTrue(trace.toString().contains("android.graphics.pdf.PdfRenderer.<init>"));
            assertTrue(trace.toString().contains("AndroidPdfRenderer.<init>"));
        }
        // Although rendering failed, the download itself finished: the cached file must match the
        // server's paper.pdf byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/paper.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown, skipping any other kind.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            }
        }
        // The progress maximum must equal the file's size in bytes, and the dialog must be closed
        // once the download ends.
        assertEquals(pdf.length(), progress.getMax());
        assertFalse(progress.isShowing());
    }

    /**
     * Builds a fresh MainActivity, stores it in main and selects the tab whose fragment is a
     * WebViewFragment or a PaperFragment; if several match, the last one is both selected and
     * returned.
     */
    private Fragment openPaperTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPagerAdapter adapter = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.tab_pager)).getAdapter();
        Fragment paper = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WebViewFragment || adapter.getItem(i) instanceof PaperFragment) {
                paper = adapter.getItem(i);
                ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(i).select();
            }
        }
        return paper;
    }

    private void waitForPage(final WebViewFragment paper, String nid) throws Exception {
        // The expected URL is looked up once from the server's record for nid, before the wait
        // starts.
        final String page = server.getNews(nid).get("nurl").getAsString();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paper.getView() != null && page.equals(shadowOf((WebView) paper.getView()).getLastLoadedUrl());
            }
        });
    }

    /** The date button opens the date picker; the user sets the date and confirms. */
    private void pickDate(LocalDate date) {
        main.findViewById(R.id.picker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, while LocalDate's is one-based: March 5 becomes
        // updateDate(year, 2, 5).
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Tapping the positive button is what hands the date to the app; updateDate alone only
        // moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
