/*
 * Robolectric tests that drive NewsDetailActivity and CollectionActivity against the server held
 * by ServerTestBase, checking both the screens and what the server recorded. Starring toggles an
 * article in the server-side collection, which the collection screen lists newest first. Each of
 * the share sheet's four positions either starts another app or reports an error, and each attempt
 * sends a statistic that the tests read back. Screen steps use the helpers in CommentTest, and
 * every asynchronous result is polled with waitFor rather than assumed.
 */
package com.zalvilor.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvilor.news.view.ItemSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.zalvilor.news.CommentTest.find;
import static com.zalvilor.news.CommentTest.openArticle;
import static com.zalvilor.news.CommentTest.startedActivityIs;
import static com.zalvilor.news.CommentTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collection (15/1, 15/3, 15/4, the list 512) and the share sheet (20). */
public class CollectionShareTest extends ServerTestBase {

    @Test
    public void starsTwoArticlesSeesBothInTheCollectionAndRemovesOne() throws Exception {
        logIn();
        for (String nid : new String[]{"n101", "n102"}) {
            NewsDetailActivity detail = openArticle(nid, 0);
            tapStar(detail);
            waitForMessage(detail, R.string.collect_operation_succeed);
            assertEquals(R.drawable.ic_star_white_24dp, star(detail));
        }
        // The order shows newest first: n102 was starred last.
        assertEquals(Arrays.asList("n102", "n101"), collection());

        // on open the star asks whether the article is collected, so the next tap removes it
        final NewsDetailActivity detail = openArticle("n101", 0);
        // Waiting for the filled icon makes sure the collected state has arrived before the tap.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return star(detail) == R.drawable.ic_star_white_24dp;
            }
        });
        tapStar(detail);
        waitForMessage(detail, R.string.collection_remove_succeed);
        assertEquals(R.drawable.ic_star_border_white_24dp, star(detail));
        // Checked on both sides: the server's list and a freshly built collection screen.
        assertEquals(Arrays.asList("n102"), server.getCollection("13800000000"));
        assertEquals(Arrays.asList("n102"), collection());
    }

    @Test
    public void loggedOutTheStarAsksToLogInAndTheCollectionNeedsAnAccount() throws Exception {
        NewsDetailActivity detail = openArticle("n101", 0);
        tapStar(detail);
        // Without an account the tap starts LoginActivity with ex_data for_login.
        waitFor(startedActivityIs(detail, LoginActivity.class));

        // setup runs create, start and resume, so the screen has asked for its list by the time
        // the message is awaited.
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        waitForText(collection.getWindow().getDecorView(), R.string.cannot_fetch_collection_list_without_account_info);
    }

    @Test
    public void sharesToEachTargetAndReportsTheStatistic() throws Exception {
        // Both packages must be present, or positions 0 and 3 fail as in the next test.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        NewsDetailActivity detail = openArticle("n101", 0);
        ShadowActivity shadow = shadowOf(detail);

        for (int scene = 0; scene < 2; scene++) {
            // Positions 0 and 1 go to the same package; the position reappears as the scene extra,
            // and the shared text links to the article with data=n101.
            shareSheet(detail).performItemClick(null, scene, scene);
            Intent wechat = shadow.getNextStartedActivity();
            assertEquals("com.tencent.mm", wechat.getPackage());
            assertEquals(scene, wechat.getIntExtra("scene", -1));
            assertTrue(wechat.getStringExtra(Intent.EXTRA_TEXT).contains("data=n101"));
        }
        // QZone, then QQ: the QQ app's answer comes back as the activity's result
        shareSheet(detail).performItemClick(null, 2, 2);
        // Position 2 is started for a result; answering RESULT_OK makes the activity show
        // share_complete.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitForMessage(detail, R.string.share_complete);
        shareSheet(detail).performItemClick(null, 3, 3);
        Intent qq = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // A cancelled result from position 3 yields share_cancel instead.
        shadow.receiveResult(qq, Activity.RESULT_CANCELED, null);
        waitForMessage(detail, R.string.share_cancel);

        // Statistics reach the server asynchronously, so the list is polled until all four are
        // there.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shares().size() == 4;
            }
        });
        // In tap order 0, 1, 2, 3 the reported codes are 1, 2, 4, 3, so positions 2 and 3 report
        // their codes in swapped order.
        assertEquals(Arrays.asList(1, 2, 4, 3), shares());
    }

    @Test
    public void withoutTheAppsWeChatIsRefusedAndQqReportsAnError() throws Exception {
        NewsDetailActivity detail = openArticle("n101", 0);
        shareSheet(detail).performItemClick(null, 0, 0);
        waitForMessage(detail, R.string.wx_not_installed);
        shareSheet(detail).performItemClick(null, 3, 3);
        waitForMessage(detail, R.string.share_failed);
        // Neither tap started another app.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shares().size() == 1;
            }
        });
        // The refused position 0 sends no statistic, while the failed position 3 still reports
        // code 3.
        assertEquals(Arrays.asList(3), shares());
    }

    /** The share codes (1-4) of the statistics the server got, all for n101. */
    private List<Integer> shares() {
        // Entries with action 7 are skipped; every other entry must name n101, so a stray
        // statistic fails the test here.
        List<Integer> actions = new ArrayList<>();
        for (JsonObject count : server.getStatistics()) {
            if (count.get("action").getAsInt() != 7) {
                assertEquals("n101", count.get("newsid").getAsString());
                actions.add(count.get("action").getAsInt());
            }
        }
        return actions;
    }

    private static void tapStar(NewsDetailActivity detail) {
        ((Toolbar) detail.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.collection, 0);
    }

    private static int star(NewsDetailActivity detail) {
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.mToolbar);
        // The shadow records which resource the icon was inflated from, so the result compares
        // with R.drawable ids.
        return shadowOf(toolbar.getMenu().findItem(R.id.collection).getIcon()).getCreatedFromResId();
    }

    /** The nids the collection screen lists, newest first. */
    private List<String> collection() throws Exception {
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The expected count comes from the server, so this waits until the screen has loaded the
        // whole collection.
        final int expected = server.getCollection("13800000000").size();
        // A one-element array lets the callable hand the adapter out, because the local it
        // captures must be final.
        final ItemSource[] list = new ItemSource[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView view = find(activity.findViewById(R.id.container), RecyclerView.class);
                list[0] = view == null ? null : (ItemSource) view.getAdapter();
                return list[0] != null && list[0].getCount() == expected;
            }
        });
        List<String> nids = new ArrayList<>();
        for (int i = 0; i < list[0].getCount(); i++) {
            nids.add(list[0].getItem(i));
        }
        return nids;
    }

    /** Taps the share item and returns the bottom sheet's list. */
    private static ListView shareSheet(NewsDetailActivity detail) {
        ((Toolbar) detail.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        ShadowWindowManagerImpl windows = Shadow.extract(detail.getWindowManager());
        List<View> views = windows.getViews();
        // The sheet opens as a new window, so the last view the window manager holds is its root.
        return find(views.get(views.size() - 1), ListView.class);
    }

    /** Installs a stand-in for another app, so the SDK stand-ins find it. */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registering the package with the package manager lets lookups for it succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
