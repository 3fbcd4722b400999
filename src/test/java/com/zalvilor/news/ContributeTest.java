/*
 * Drives MainActivity's contribute tab through Robolectric against the server that ServerTestBase
 * provides. openContributeTab builds the activity, selects the tab that holds the
 * ContributeFragment and waits for its two first rows; the tests then open the form dialog from
 * the fab and the picker. pickImage answers the form's gallery request with a content Uri whose
 * cursor points at a real file. pullToRefresh fires the refresh listener directly, so the new
 * contribution can be read back at position 0. The fields main, contribute and list are filled by
 * openContributeTab and must be set before any other helper runs.
 */
package com.zalvilor.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvilor.news.adapter.TabPagerAdapter;
import com.zalvilor.news.fragments.ContributeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContributeTest extends ServerTestBase {
    private MainActivity main;
    private ContributeFragment contribute;
    /**
     * The fragment's second child, taken by openContributeTab; row and holderName lay it out again
     * before they read a holder.
     */
    private RecyclerView list;

    @Test
    public void loggedInUserUploadsAContributionAndSeesItOnTop() throws Exception {
        // The tab must be open and its first rows loaded before the fab is clicked; the click
        // makes the picker visible.
        openContributeTab();
        main.findViewById(R.id.fab).performClick();
        View picker = main.findViewById(R.id.picker);
        assertEquals(View.VISIBLE, picker.getVisibility());

        // Logged out, the contribute button asks to log in.
        picker.performClick();
        // While logged out, the picker starts LoginActivity with the for_login marker instead of
        // showing the form. The test builds that activity from the same intent, so it gets the
        // extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("for_login", intent.getStringExtra("ex_data"));
        // setup() runs create, start and resume, so the login views exist before text is typed
        // into them.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.button_login).performClick();
        // Login goes over the network, so the test polls until the activity finishes itself on
        // success instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // Now that the user is logged in, the same click shows the form, which is the latest
        // dialog created.
        picker.performClick();
        final Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.title)).setText("Bridge repaired");
        ((EditText) form.findViewById(R.id.text_for_contribute)).setText("The old bridge is open again.");
        // Both the generated square and the stub file turn into rows of the images container, one
        // child per pick.
        pickImage(form, square());
        pickImage(form, new File("stubs/files/blue.png"));
        assertEquals(2, ((LinearLayout) form.findViewById(R.id.images)).getChildCount());

        // OK shows a ProgressDialog while the upload runs; on success both dialogs close and the
        // success text appears under root_layout.
        form.findViewById(R.id.ok).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitForText(main.findViewById(R.id.root_layout), R.string.upload_news_return_success);
        assertFalse(form.isShowing());
        assertFalse(progress.isShowing());

        // nu1 is the key the server gives this first upload, and the account typed at login comes
        // back as the uploader's nuid.
        JsonObject uploaded = server.getNews("nu1");
        assertEquals("13800000000", uploaded.getAsJsonObject("user").get("nuid").getAsString());
        assertEquals(2, uploaded.getAsJsonArray("images").size());
        for (int i = 0; i < 2; i++) {
            String url = uploaded.getAsJsonArray("images").get(i).getAsJsonObject().get("nrurl").getAsString();
            // Both inputs are PNG files, so these two leading bytes show that the app re-encoded
            // each image before uploading it rather than sending the files as they were.
            try (InputStream in = new URL(url).openStream()) {
                // the server serves back the JPEG the app encoded
                assertEquals(0xFF, in.read());
                assertEquals(0xD8, in.read());
            }
        }

        // The list shows the upload only after a reload, and polling getItemKey(0) waits for that
        // reload to finish.
        pullToRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "nu1".equals(contribute.getItemKey(0));
            }
        });
        // The row's title and content are bound together with the row; its image arrives later and
        // is awaited below.
        final View top = row(0);
        assertEquals("Bridge repaired", ((TextView) top.findViewById(R.id.title)).getText().toString());
        assertEquals("The old bridge is open again.", ((TextView) top.findViewById(R.id.content)).getText().toString());
        // Each poll calls row(0) to lay the list out again, while the drawable is read from the
        // view captured before the wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row(0);
                return ((ImageView) top.findViewById(R.id.image)).getDrawable() != null;
            }
        });
    }

    @Test
    public void formRefusesWhatItMustAndListsEachRowKind() throws Exception {
        // Logging in first lets the picker open the form directly, without the trip through
        // LoginActivity.
        logIn();
        openContributeTab();
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.picker).performClick();
        final Dialog form = ShadowDialog.getLatestDialog();
        EditText title = (EditText) form.findViewById(R.id.title);
        LinearLayout images = (LinearLayout) form.findViewById(R.id.images);

        // a title of spaces is no title
        title.setText("   ");
        ((EditText) form.findViewById(R.id.text_for_contribute)).setText("Some text");
        // The form stays open: the latest dialog is still the form rather than a progress dialog,
        // and the hint appears inside the form's own window.
        form.findViewById(R.id.ok).performClick();
        waitForText(form.getWindow().getDecorView(), R.string.hint_title_null);
        assertEquals(form, ShadowDialog.getLatestDialog());

        // a title with neither text nor image
        title.setText("Only a title");
        ((EditText) form.findViewById(R.id.text_for_contribute)).setText("");
        form.findViewById(R.id.ok).performClick();
        // A title alone is refused too, so at least text or an image must come with it.
        waitForText(form.getWindow().getDecorView(), R.string.hint_for_no_content);
        assertEquals(form, ShadowDialog.getLatestDialog());

        // three images at most; each can be removed again
        pickImage(form, square());
        pickImage(form, new File("stubs/files/blue.png"));
        pickImage(form, new File("stubs/files/green.png"));
        pickImage(form, new File("stubs/files/teal.png"));
        // The fourth pick is refused with too_many_image and the count stays at three. Deleting
        // the third row and then the second leaves only the square.
        waitForText(form.getWindow().getDecorView(), R.string.too_many_image);
        assertEquals(3, images.getChildCount());
        images.getChildAt(2).findViewById(R.id.delete).performClick();
        images.getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals(1, images.getChildCount());

        // a title and an image are enough
        title.setText("Sunset over the lake");
        // With one image and no text the upload goes ahead, and the form closes when it is done.
        form.findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !form.isShowing();
            }
        });
        pullToRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "nu1".equals(contribute.getItemKey(0));
            }
        });
        // the image alone, text and image, text alone
        assertEquals("SingleImageNewsViewHolder", holderName(0));
        // n25600 and n25601 are the two rows the tab loaded first, now below the upload. Each
        // row's holder class follows what that news carries.
        assertEquals("n25600", contribute.getItemKey(1));
        assertEquals("ImageTextNewsViewHolder", holderName(1));
        assertEquals("n25601", contribute.getItemKey(2));
        assertEquals("TextOnlyNewsViewHolder", holderName(2));
    }

    /**
     * Scans the pager's adapter for the ContributeFragment and selects its tab; if more than one
     * matched, the last would win. idle() lets the tab switch and the fragment's view settle
     * before the RecyclerView, the second child of the fragment's root, is taken. The method then
     * waits until the fragment holds the two rows the server serves at first.
     */
    private void openContributeTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPagerAdapter adapter = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.tab_pager)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContributeFragment) {
                contribute = (ContributeFragment) adapter.getItem(i);
                ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) ((ViewGroup) contribute.getView()).getChildAt(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contribute.getItemCount() == 2;
            }
        });
    }

    /**
     * The gallery answers the pick with a content Uri; its DATA column is the file's path.
     */
    private void pickImage(Dialog form, File file) throws Exception {
        // The gallery button starts an ACTION_PICK for a result, and the test answers it itself.
        form.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The cursor registered for this Uri returns the file's absolute path under MediaStore's
        // DATA column, so the form reads the real file. idle() then runs the posted work that adds
        // the image row.
        Uri uri = Uri.parse("content://gallery/images/" + file.getName());
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getAbsolutePath()}});
        shadowOf(main.getContentResolver()).setCursor(uri, cursor);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A square picture: the form crops it to 16:9 when it is the only one, and to 4:3 beside others. */
    private static File square() throws Exception {
        // A 90 by 90 RGB image, written as PNG to a temporary file so that the cursor has a real
        // path to return.
        File file = File.createTempFile("square", ".png");
        ImageIO.write(new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The spinner calls its listener when its animation ends, which Robolectric does not draw.
     */
    private void pullToRefresh() throws Exception {
        // The listener field is private in SwipeRefreshLayout, so it is read by reflection from
        // the fragment's root view, which must be that layout for the get call to succeed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(contribute.getView())).onRefresh();
    }

    /**
     * layOutOnScreen from ServerTestBase measures and lays the list out so the holder for the
     * position exists. findViewHolderForAdapterPosition returns null for a position that is not
     * laid out, and the itemView read would then throw.
     */
    private View row(int position) {
        layOutOnScreen(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * row() is called first only for its layout side effect; the holder is then looked up again to
     * read its class name.
     */
    private String holderName(int position) {
        row(position);
        return list.findViewHolderForAdapterPosition(position).getClass().getSimpleName();
    }
}
