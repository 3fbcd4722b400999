/*
 * Robolectric tests for an article's comment list, writing a comment, liking one and the comment
 * count badge, run against the server held by ServerTestBase. The static helpers below open
 * articles the way the home screen does, wait for texts or started activities, search view trees,
 * and read rows and the badge. They poll through waitFor because the activity's network calls
 * finish asynchronously.
 */
package com.zalvilor.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.news.fragments.HybridNewsFragment;
import com.zalvilor.news.fragments.ListDataFragment;
import com.zalvilor.news.model.DataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article's comments (36), writing one (16/1, 16/4) and liking one (17). */
public class CommentTest extends ServerTestBase {

    @Test
    public void readsCommentsPostsOneAndTheBadgeCountGrows() throws Exception {
        logIn();
        NewsDetailActivity detail = openArticle("n101", 1);
        RecyclerView list = commentList(detail, 2);
        // The server holds c1 "Good to read." then c2 "Thanks for the report.", so the list shows
        // the newer comment first.
        assertEquals(Arrays.asList("Thanks for the report.", "Good to read."), rows(list));
        assertEquals("2", badge(detail));

        detail.findViewById(R.id.write_comment).performClick();
        // Idling the main looper lets the fragment transaction that shows the write form run
        // before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) detail.findViewById(R.id.comment_content)).setText("  Nice bridge  ");
        detail.findViewById(R.id.send).performClick();
        waitForMessage(detail, R.string.write_comment_success);
        // The new comment is the server's third entry, trimmed of its surrounding spaces.
        assertEquals("Nice bridge", server.getComments("n101").get(2).get("nccontent").getAsString());
        // The badge grows without reopening the article.
        assertEquals("3", badge(detail));

        // opened again (as a list's comment button does), the list shows it on top
        RecyclerView again = commentList(openArticle("n101", 1), 3);
        assertEquals(Arrays.asList("Nice bridge", "Thanks for the report.", "Good to read."), rows(again));
    }

    @Test
    public void writeFormRefusesEmptyTextRestoresAndAsksLoggedOutUsersToLogIn() throws Exception {
        NewsDetailActivity detail = openArticle("n101", 0);
        detail.findViewById(R.id.write_comment).performClick();
        // Logged out, the write button leads to login rather than to the form.
        waitFor(startedActivityIs(detail, LoginActivity.class));

        logIn();
        detail.findViewById(R.id.write_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = (EditText) detail.findViewById(R.id.comment_content);
        text.setText("   ");
        detail.findViewById(R.id.send).performClick();
        // Blank text counts as empty.
        waitForMessage(detail, R.string.comment_no_data);

        text.setText("draft");
        detail.findViewById(R.id.redo).performClick();
        // redo clears the field while keeping the text for restore.
        assertEquals("", text.getText().toString());
        // sending the emptied field keeps the cleared draft
        detail.findViewById(R.id.send).performClick();
        waitForMessage(detail, R.string.comment_no_data);
        detail.findViewById(R.id.restore).performClick();
        assertEquals("draft", text.getText().toString());
        waitForMessage(detail, R.string.data_have_been_restored);
        detail.findViewById(R.id.restore).performClick();
        // With the draft already back, a second restore has nothing to do.
        waitForMessage(detail, R.string.do_not_need_restore);

        detail.findViewById(R.id.quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // quit returns the detail container to the article fragment, and nothing was posted.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("detail_fragment") instanceof HybridNewsFragment);
        assertEquals(2, server.getComments("n101").size());
    }

    @Test
    public void likesACommentOnceAndIsToldOnTheSecondLike() throws Exception {
        logIn();
        NewsDetailActivity detail = openArticle("n101", 1);
        RecyclerView list = commentList(detail, 2);
        View thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_up);
        // The tag is false before any like.
        assertEquals(false, thumb.getTag());

        thumb.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The like shows up on the server as a raises array on the comment.
                return server.getComments("n101").get(1).has("raises");
            }
        });
        // Adapter position 0 is the server's second comment, c2, because the list is newest first.
        assertEquals("c2", server.getComments("n101").get(1).get("ncid").getAsString());
        thumb.performClick();
        waitForMessage(detail, R.string.cannot_raise_twice);
        // The second tap adds no second entry.
        assertEquals(1, server.getComments("n101").get(1).getAsJsonArray("raises").size());
    }

    @Test
    public void commentRowsAfterTheHotSectionAndCountsOfOtherArticles() throws Exception {
        NewsDetailActivity detail = openArticle("n101", 1);
        RecyclerView list = commentList(detail, 2);
        // hot comments (the adapter's items) first, a divider, then the rest
        ListDataFragment fragment = (ListDataFragment) detail.getSupportFragmentManager().findFragmentByTag("detail_fragment");
        // setItem takes the hot comment ids; c1's text, "Good to read.", then heads the list.
        fragment.setItem(new ArrayList<>(Arrays.asList("c1")));
        // set again, as a refresh does: still one divider
        fragment.setItem(new ArrayList<>(Arrays.asList("c1")));
        shadowOf(Looper.getMainLooper()).idle();
        // Four rows: c1 as the hot comment, the divider as null, then the full list, which
        // includes c1 again.
        assertEquals(Arrays.asList("Good to read.", null, "Thanks for the report.", "Good to read."), rows(list));

        Intent count = new Intent("com.zalvilor.news.update_news_comment_count");
        count.putExtra("data", 9);
        count.putExtra("ex_data", "n102");
        // The count update names n102 while the open article is n101, so it is rejected with a
        // message, and neither the cached subitem count nor the badge changes.
        LocalBroadcastManager.getInstance(detail).sendBroadcast(count);
        waitForMessage(detail, R.string.incompatible_news_id);
        assertEquals(2, DataProvider.getInstance(detail).getNews("n101").getSubItems());
        assertEquals("2", badge(detail));

        // back from login or share, the comment list is not pushed once more
        ActivityController<NewsDetailActivity> again = Robolectric.buildActivity(NewsDetailActivity.class,
                detail.getIntent()).setup();
        // Pausing through to resuming again replays a return from another activity; the back stack
        // must still hold exactly one entry.
        again.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    // ---- helpers, also used by CollectionShareTest ----

    /**
     * Opens an article as a row of the home screen does: the home screen's lists load and cache
     * the news, then NewsDetailActivity gets its nid ("ex_data" 1 opens the comment list).
     */
    static NewsDetailActivity openArticle(final String nid, int mode) throws Exception {
        // The detail screen needs the news already in DataProvider's cache; only when it is
        // missing is MainActivity started, and the test then waits for its lists to load the nid.
        if (DataProvider.getInstance(RuntimeEnvironment.getApplication()).getNews(nid) == null) {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return DataProvider.getInstance(RuntimeEnvironment.getApplication()).getNews(nid) != null;
                }
            });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("data", nid).putExtra("ex_data", mode);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup before the caller looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    static Callable<Boolean> startedActivityIs(final Activity from, final Class<?> target) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so each poll
                // sees a later start, and a non-matching intent is discarded.
                Intent next = shadowOf(from).getNextStartedActivity();
                // A match needs both the target class and ex_data for_login.
                return next != null && next.getComponent().getClassName().equals(target.getName())
                        && "for_login".equals(next.getStringExtra("ex_data"));
            }
        };
    }

    static void waitForMessage(Activity activity, int resId) throws Exception {
        waitForText(activity.getWindow().getDecorView(), resId);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked before its children, and the first
        // hit wins; a null view, or a non-group that does not match, yields null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView commentList(final Activity detail, final int rows) throws Exception {
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = find(detail.findViewById(R.id.container), RecyclerView.class);
                // Waits for the list to exist and hold at least rows items, since it is filled
                // after the server answers.
                return list[0] != null && list[0].getAdapter().getItemCount() >= rows;
            }
        });
        // Laying the list out creates the view holders that findViewHolderForAdapterPosition
        // needs.
        layOutOnScreen(list[0]);
        return list[0];
    }

    /** The comment text of each row, null for a divider. */
    private static List<String> rows(RecyclerView list) {
        layOutOnScreen(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView content = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.comment_content);
            // A row without a comment_content view, such as the divider, gives null.
            rows.add(content == null ? null : content.getText().toString());
        }
        return rows;
    }

    /** The number the comment icon's badge draws. */
    private static String badge(NewsDetailActivity detail) {
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.mToolbar);
        // Layer 1 is the badge drawn over the icon.
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.comment).getIcon();
        Canvas canvas = new Canvas();
        icon.getDrawable(1).draw(canvas);
        // The shadow canvas records drawn text, so the first text event is the badge number even
        // though the canvas has no bitmap.
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
