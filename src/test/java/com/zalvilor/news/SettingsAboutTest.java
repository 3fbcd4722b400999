/*
 * Drives the settings and about screens end to end against the local news server. Each test
 * reaches SettingActivity through MainActivity's menu, taps preference rows found by matching
 * adapter items to Preference objects, and waits on the main looper for toasts, summaries or
 * started intents. The cache test creates a large file in the pdf cache folder and watches the
 * summary. The update tests cover both the newer-version and equal-version paths of the update
 * check. The about tests read its rows, decode the share QR code with ZXing, and check what the
 * server recorded for feedback and update information.
 */
package com.zalvilor.news;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.AboutFragment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.UpdateInfo;
import com.zalvilor.news.util.UpdateXmlParser;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (cache, update check and download) and about (rows, QR code, feedback). */
public class SettingsAboutTest extends ServerTestBase {

    /** The home screen's menu opens the settings, as a user gets there. */
    private ActivityController<SettingActivity> openSettings() {
        // setup() runs create, start, resume and visible, so the menu handler runs on a fully
        // started activity; the intent it started is then used to build SettingActivity with
        // whatever extras MainActivity put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, next).setup();
    }

    private static Fragment shown(Activity activity) {
        // The fragment now in R.id.container, which changes as rows open the about screen and its
        // subscreens, and as the back stack is popped.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row of the preference with this key. */
    private static void tapPreference(PreferenceFragment fragment, int keyId) {
        // The row is found by identity with the Preference object rather than by position, so the
        // tap stays on the right row if the order of rows changes.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(fragment.getString(keyId));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // A null view still reaches the list's item click listener, through which the
                // preference screen dispatches the tap to the preference.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no adapter row holds that preference.
        throw new AssertionError("no row for " + preference.getKey());
    }

    private static Callable<Boolean> toastIs(final int stringId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent toast counts, so a later toast hides an earlier one; with
                // no toast shown, ShadowToast gives null and the comparison is false.
                return RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a downloaded paper, in the cache's pdf folder as PaperFragment stores it
        final File cached = new File(app.getCacheDir(), "pdf/paper.pdf");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // setLength sizes the file to 2,098,152 bytes without writing data; the expected
            // summary of 2M shows that the extra 1000 bytes do not push the count to 3M.
            file.setLength(2 * 1024 * 1024 + 1000);
        }
        ActivityController<SettingActivity> controller = openSettings();
        final PreferenceFragment fragment = (PreferenceFragment) shown(controller.get());
        final Preference cache = fragment.findPreference(app.getString(R.string.preference_keys_clear_cache));
        Callable<Boolean> twoMegabytes = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a not-yet-set null summary into the text null, so the check
                // is simply false until the count is shown.
                return "Cached data: 2M".equals(String.valueOf(cache.getSummary()));
            }
        };
        waitFor(twoMegabytes);
        // leaving for another app and coming back counts the cache again
        controller.pause().stop().restart().start().resume();
        // Runs the messages the lifecycle calls posted before polling the summary again.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(twoMegabytes);

        tapPreference(fragment, R.string.preference_keys_clear_cache);
        // The tap only opens a confirmation dialog; clearing happens after its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the removal of the file and the new summary are required, so a summary
                // updated without deleting the pdf folder's contents still fails.
                return !cached.exists() && "Cached data: 0M".equals(String.valueOf(cache.getSummary()));
            }
        });
    }

    @Test
    public void checkForUpdateDownloadsANewerVersionAndHandsItToTheInstaller() throws Exception {
        final SettingActivity settings = openSettings().get();
        tapPreference((PreferenceFragment) shown(settings), R.string.preference_keys_check_for_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below takes the same
                // one; the server data's version 100 is above the installed version, so a download
                // and then an install intent are expected.
                Intent next = shadowOf(settings).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must match the served APK byte for byte, so a partial or truncated
        // download fails here.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/news.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // the finished download's progress notification is gone
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id are those the download's progress notification is posted under; null
        // means it was cancelled once the download finished.
        assertNull(shadowOf(notifications).getNotification("ddq", 20150914));
    }

    /** The version compare: an XML version equal to the installed one (1) is not newer. */
    @Test
    public void checkForUpdateSaysUpToDateWhenTheVersionIsNotNewer() throws Exception {
        // A temporary copy of stubs/news-data.json with its version replaced; if the exact text
        // "version": "100" is absent, the replace changes nothing and the update check would see a
        // newer version.
        File data = File.createTempFile("news-data", ".json");
        String text = new String(Files.readAllBytes(new File("stubs/news-data.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.replace("\"version\": \"100\"", "\"version\": \"1\"").getBytes(StandardCharsets.UTF_8));
        // A second server on its own free ports; only the upgrade URL points at it, and the app's
        // main connection stays on the first server.
        NewsServer sameVersion = NewsServer.start(data, 0, 0, 0);
        try {
            System.setProperty("news.upgrade.url", sameVersion.getUpgradeUrl());
            SettingActivity settings = openSettings().get();
            tapPreference((PreferenceFragment) shown(settings), R.string.preference_keys_check_for_update);
            waitFor(toastIs(R.string.program_up_to_date));
            // No install intent may follow the up-to-date toast.
            assertNull(shadowOf(settings).getNextStartedActivity());
        } finally {
            sameVersion.stop();
            data.delete();
        }
    }

    @Test
    public void updateXmlParserReadsEachElement() {
        // The version element is padded with spaces yet expected back as 12, so the parser trims
        // element text; the pipe in the description is kept as it stands.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n  <app-name>News</app-name>\n"
                + "  <version> 12 </version>\n  <version-name>2.0.0</version-name>\n"
                + "  <description>Faster|Fixes</description>\n  <url>http://host/files/news.apk</url>\n</update>\n";
        UpdateXmlParser parser = new UpdateXmlParser();
        parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        UpdateInfo info = parser.getInfo();
        assertEquals("12", info.getVersion());
        assertEquals("Faster|Fixes", info.getDescription());
        assertEquals("http://host/files/news.apk", info.getUrl());
    }

    @Test
    public void aboutShowsItsRowsTheQrCodeAndSendsFeedback() throws Exception {
        final SettingActivity settings = openSettings().get();
        // The about row replaces the settings fragment in R.id.container; idle runs the pending
        // fragment transaction.
        tapPreference((PreferenceFragment) shown(settings), R.string.preference_keys_about);
        shadowOf(Looper.getMainLooper()).idle();
        View about = shown(settings).getView();
        assertEquals(3, ((ListView) about.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("版本 V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // The range starts at a fixed year and ends at the device's current year, so the
        // expectation is computed from the same calendar.
        assertEquals("2015-" + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) about.findViewById(R.id.copyright_time)).getText().toString());

        // The copyright line opens the update information form for the admin account alone.
        about.findViewById(R.id.copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no current user the click changes nothing, and the about fragment is still shown.
        assertTrue(shown(settings) instanceof AboutFragment);
        User admin = new User();
        // Only this nuid opens the form; it is set on the provider without a login, which is why
        // the server refuses the upload below.
        admin.setNuid("U1446427975896762");
        DataProvider.getInstance(settings).setCurrentUser(admin);
        about.findViewById(R.id.copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form shows the installed version code, 1, the same value the feedback further down
        // carries.
        assertEquals("1", ((TextView) shown(settings).getView().findViewById(R.id.versionCode)).getText().toString());
        // The server takes the form from a logged-in account only; the form stays.
        shadowOf(settings).clickMenuItem(R.id.done);
        // The failure toast together with an empty server list shows that nothing was stored.
        waitFor(toastIs(R.string.upload_update_information_failed));
        assertEquals(0, server.getUpdateInformation().size());
        // Robolectric's Activity.onBackPressed only finishes, so Back's pop is done here.
        settings.getFragmentManager().popBackStackImmediate();

        // Share: the QR code reads back as the download page.
        ((ListView) shown(settings).getView().findViewById(R.id.list)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        final ImageView qr = (ImageView) shown(settings).getView();
        // The drawable may be set only after a later step, so it is polled until it is a
        // BitmapDrawable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills width times height ARGB ints row by row, the layout RGBLuminanceSource
        // expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image holds only an unrotated, noise-free code, which
        // fits a generated bitmap and skips searching for the code in the image.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("http://www.app-site.example/phone/scanner/scan.html", content);
        settings.getFragmentManager().popBackStackImmediate();

        // Feedback: blank is refused, text reaches the server and its answer is shown.
        ((ListView) shown(settings).getView().findViewById(R.id.list)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) shown(settings).getView();
        // Spaces alone count as blank, so the app trims the text before checking it.
        input.setText("   ");
        shadowOf(settings).clickMenuItem(R.id.submit_advice);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal appears in the activity's window rather than as a toast, and nothing reaches
        // the server.
        assertTrue(shows(settings.getWindow().getDecorView(), settings.getString(R.string.no_advice_data)));
        assertEquals(0, server.getFeedback().size());
        input.setText("Larger text please");
        shadowOf(settings).clickMenuItem(R.id.submit_advice);
        waitFor(toastIs(R.string.submit_succeed));
        List<JsonObject> feedback = server.getFeedback();
        assertEquals(1, feedback.size());
        assertEquals("Larger text please", feedback.get(0).get("adviceContent").getAsString());
        // The feedback carries the user set earlier in this test, since the provider keeps it
        // across screens.
        assertEquals("U1446427975896762", feedback.get(0).get("userId").getAsString());
        assertEquals(1, feedback.get(0).get("versionCode").getAsInt());
    }

    @Test
    public void theAdminAccountSendsUpdateInformation() throws Exception {
        // A real login with the seeded admin account, so the server accepts the form, unlike the
        // user that was only set in the test above.
        logIn("13900000000", "admin2015");
        SettingActivity settings = openSettings().get();
        tapPreference((PreferenceFragment) shown(settings), R.string.preference_keys_about);
        shadowOf(Looper.getMainLooper()).idle();
        shown(settings).getView().findViewById(R.id.copyright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = shown(settings).getView();
        ((TextView) form.findViewById(R.id.update_content)).setText("Faster lists");
        ((TextView) form.findViewById(R.id.update_time)).setText("2026-12-15");
        shadowOf(settings).clickMenuItem(R.id.done);
        waitFor(toastIs(R.string.upload_update_information_succeed));
        // The form leaves by Back, which under Robolectric finishes the activity.
        waitFor(settings::isFinishing);
        // get(0) expects exactly one stored entry: versionName and versionType come from the app,
        // while the content and time come from the fields filled above.
        JsonObject entry = server.getUpdateInformation().get(0);
        assertEquals("1.0", entry.get("versionName").getAsString());
        assertEquals(1, entry.get("versionType").getAsInt());
        assertEquals("Faster lists", entry.get("versionContent").getAsString());
        assertEquals("2026-12-15", entry.get("versionTime").getAsString());
    }
}
