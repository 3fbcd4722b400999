/*
 * Walks one logged-in user through ProfileActivity: it opens from MainActivity's profile menu
 * item, lists the seeded user's comments, saves a new nickname, replaces the avatar with a camera
 * picture, and offers nothing for a gallery pick that has no file path. After each change,
 * seededUser reads the server's own user record to confirm the change got there. idle drains the
 * main looper so that fragment transactions and posted UI work run before the next assertion. All
 * steps share one ProfileActivity and must stay in this order, since the nickname editor has to be
 * left before the avatar step begins.
 */
package com.zalvilor.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.ChangeNicknameFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile opened from the home screen's menu changes the nickname and the avatar, which the
 * server keeps, and lists the user's own comments.
 */
public class ProfileTest extends ServerTestBase {

    @Test
    public void changesNicknameAndAvatarAndListsOwnComments() throws Exception {
        // Logging in first gives the profile a user whose comments, nickname and avatar the server
        // holds.
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        // The profile is built from the intent MainActivity started, so it gets whatever extras
        // the menu item put in.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ViewGroup refresh = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.comments)).getChildAt(0);
        // The comments view's first child is a container whose last child is the RecyclerView, so
        // this lookup depends on that nesting of the layout.
        RecyclerView comments = (RecyclerView) refresh.getChildAt(refresh.getChildCount() - 1);
        // the seeded user's three comments (stubs/news-data.json)
        waitFor(() -> comments.getAdapter().getItemCount() == 3);

        profile.findViewById(R.id.change_nickname).performClick();
        idle();
        ChangeNicknameFragment editor = (ChangeNicknameFragment) profile.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.mToolbar);
        // Done is pressed before any text is typed, and the change_nickname_hint text must then be
        // on screen.
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(R.id.done));
        idle();
        assertTrue(shows(profile.getWindow().getDecorView(), profile.getString(R.string.change_nickname_hint)));
        ((EditText) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0)).setText("Night reader");
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(R.id.done));
        // The subtitle is waited for and then the server's record is checked, so both the screen
        // and the stored user must carry the new name.
        waitFor(() -> "Night reader".equals(String.valueOf(toolbar.getSubtitle())));
        assertEquals("Night reader", seededUser().getNnickname());
        // an answer that comes once the editor has been left takes no step back
        waitFor(() -> !editor.isAdded());
        // A Response delivered to the editor after it was removed must not finish ProfileActivity.
        editor.onResponse(new Response(10000, (byte) 18, 2, 1, null, 1));
        idle();
        assertFalse(profile.isFinishing());

        // the camera writes avatar.jpg through ImageProvider
        ResolveInfo camera = new ResolveInfo();
        // Registering a resolver for ACTION_IMAGE_CAPTURE gives the app a camera to start for a
        // result.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        waitFor(() -> profile.findViewById(R.id.change_avatar) != null);
        profile.findViewById(R.id.change_avatar).performClick();
        ListView choices = (ListView) shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
        // Row 0 of the popup leads to the capture intent; row 1, used below, leads to the gallery.
        choices.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        // The capture result carries no data, so avatar.jpg has to exist in the files directory
        // before the result is delivered; a 200 by 200 bitmap saved as JPEG at quality 90 gives it
        // real image content.
        try (FileOutputStream out = new FileOutputStream(new File(profile.getFilesDir(), "avatar.jpg"))) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The confirm button of the dialog that shows the picture starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The upload counts as done once the server's stored avatar URL contains /uploads/avatar-.
        waitFor(() -> seededUser().getResource().getNrurl().contains("/uploads/avatar-"));

        // a gallery item that the gallery gives no file path for is not offered
        profile.findViewById(R.id.change_avatar).performClick();
        choices = (ListView) shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 1, 1);
        Uri uri = Uri.parse("content://gallery/images/cloud");
        // A cursor with the DATA column but no rows makes this content URI resolve to no file
        // path.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        noRow.setResults(new Object[0][]);
        shadowOf(profile.getContentResolver()).setCursor(uri, noRow);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        // The latest dialog must not be showing, so the pick opens no confirmation.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the server's user with account 13800000000, or null if there is none.
     */
    private User seededUser() {
        for (User user : server.getUsers()) {
            if ("13800000000".equals(user.getAccount())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Runs every task queued on the main looper, so posted fragment changes and callbacks finish
     * before the test goes on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
