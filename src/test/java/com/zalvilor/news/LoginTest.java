/*
 * Exercises LoginActivity's login, registration, password reset and logout flows, and the account
 * state kept in DataProvider, against the server from ServerTestBase. Text goes in through type
 * and codeInput, and toolbar actions through clickMenu, which hands the menu item to the activity
 * as if it had been tapped. Every helper idles the main looper afterwards, so fragment changes and
 * toasts land before the next step. Server answers arrive off the main thread, so their outcomes
 * are awaited with waitForToast, waitForFinish or waitFor. send opens a second raw socket to act
 * as another device, and closeOther shuts it after each test.
 */
package com.zalvilor.news;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.news.bean.User;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.net.NettyClient;
import com.zalvilor.news.util.DeviceUtil;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, register with an SMS code, reset a forgotten password, log out, and the server's 14/3
 * when the account logs in elsewhere.
 */
public class LoginTest extends ServerTestBase {
    /**
     * A number the server does not know at first, so the registration tests can create it;
     * 13800000000 is the account that already exists.
     */
    private static final String PHONE = "13900000001";

    @Test
    public void registersLogsInAndLogsInAgainWithTheSavedCredentials() throws Exception {
        // openLogin(null) puts no user into the intent, so the page starts without one.
        LoginActivity activity = openLogin(null);
        // Register replaces the login page, and idle lets that change commit so that R.id.input
        // exists.
        activity.findViewById(R.id.button_register).performClick();
        idle();
        type(activity, R.id.input, PHONE);
        clickMenu(activity, R.id.get_identify_code);
        waitForToast(R.string.register_request_identify_code_succeed);
        // The server records the code it issued for each number, so the test reads the code back
        // instead of receiving a message.
        type(activity, R.id.identify_code, server.getIdentifyCode(PHONE));
        type(activity, R.id.nickname, "Newcomer");
        type(activity, R.id.password, "secret1");
        activity.findViewById(R.id.forward).performClick();
        waitForToast(R.string.register_succeed);
        assertEquals("Newcomer", findUser(PHONE).getNnickname());

        // back on the login page: the button waits for more than five characters
        type(activity, R.id.login_username, PHONE);
        // secre has five characters, so the button stays disabled; secret1, with seven, enables
        // it.
        type(activity, R.id.login_password, "secre");
        assertFalse(activity.findViewById(R.id.button_login).isEnabled());
        type(activity, R.id.login_password, "secret1");
        activity.findViewById(R.id.button_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog shows while the request runs. After the activity finishes, idle lets
        // the dismissal run so the dialog is no longer showing.
        waitForFinish(activity);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PHONE, DataProvider.getInstance(activity).getCurrentUser().getAccount());

        DataProvider.getInstance(activity).logout();
        activity = openLogin(null);
        // After logout, a new login page fills in the saved account and, with the saved password,
        // enables the button, so one click logs in again.
        assertEquals(PHONE, text(activity, R.id.login_username));
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
        activity.findViewById(R.id.button_login).performClick();
        waitForFinish(activity);
        assertEquals("Newcomer", DataProvider.getInstance(activity).getCurrentUser().getNnickname());
    }

    @Test
    public void logsOutResetsThePasswordAndLogsInWithTheNewOne() throws Exception {
        logIn();
        // The profile gets the current user as its data extra, and choosing logout starts
        // LoginActivity, whose intent is taken from the profile's shadow.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()
                .putExtra("data", DataProvider.getInstance(null).getCurrentUser())).setup().get();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        // The controller is kept so the activity can be driven through stop and restart further
        // down.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        LoginActivity activity = login.get();
        // The logout view on this page clears the session and removes login_password from the
        // wisco_news preferences.
        activity.findViewById(R.id.logout).performClick();
        idle();
        assertEquals(activity.getString(R.string.logout_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(DataProvider.getInstance(null).isLoggedIn());
        assertNull(activity.getSharedPreferences("wisco_news", Context.MODE_PRIVATE).getString("login_password", null));

        // The find-my-password item is matched by its title. The reset pages then put their single
        // field first in the container, and codeInput returns that field.
        clickMenu(activity, activity.getString(R.string.find_my_password));
        codeInput(activity).setText("13800000000");
        clickMenu(activity, R.id.identify_code);
        waitForToast(R.string.register_request_identify_code_succeed);
        String code = server.getIdentifyCode("13800000000");
        // the message is read in another app, and the user comes back after the minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the minute has passed, the activity goes through pause, stop, restart, start and
        // resume, and 300 ms give background work time to finish. The code read earlier must still
        // be accepted after this round trip.
        login.pause().stop().restart().start().resume();
        Thread.sleep(300);
        idle();
        codeInput(activity).setText(code);
        clickMenu(activity, R.id.next_step);
        codeInput(activity).setText("654321");
        clickMenu(activity, R.id.done);
        waitForToast(R.string.change_password_succeed);
        waitFor(() -> activity.findViewById(R.id.button_login) != null);
        // The server stores the password run through DeviceUtil.encrypt, so the expected value is
        // computed the same way.
        assertEquals(DeviceUtil.encrypt("654321"), findUser("13800000000").getNpwd());
        // back from the login page it came back to leaves the screen
        activity.onBackPressed();
        idle();
        // One back press closes the activity rather than going back through the reset pages.
        assertTrue(activity.isFinishing());

        // A new login page with the new password must succeed, which shows that the server took
        // the change.
        LoginActivity again = openLogin(null);
        logInWith(again, "13800000000", "654321");
        waitForFinish(again);
    }

    @Test
    public void refusesAWrongPasswordAShortPasswordABadNumberAndAWrongCode() throws Exception {
        LoginActivity activity = openLogin(null);
        // turned, the screen keeps one login page
        LoginActivity turned = Robolectric.buildActivity(LoginActivity.class, activity.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
        // The account's password is 123456, so 1234567 is refused and nobody is logged in.
        logInWith(activity, "13800000000", "1234567");
        waitForToast(R.string.login_status_failed);
        assertFalse(DataProvider.getInstance(null).isLoggedIn());

        activity.findViewById(R.id.button_register).performClick();
        idle();
        // assertToast reads the latest toast without waiting, so this refusal is raised on the
        // main thread within the click itself.
        type(activity, R.id.input, "12345");
        clickMenu(activity, R.id.get_identify_code);
        assertToast(R.string.register_invalid_phone_number);
        type(activity, R.id.input, PHONE);
        clickMenu(activity, R.id.get_identify_code);
        waitForToast(R.string.register_request_identify_code_succeed);
        // Appending 0 makes the code wrong; the refusal is checked at once, so it too comes from
        // the click itself.
        type(activity, R.id.identify_code, server.getIdentifyCode(PHONE) + "0");
        activity.findViewById(R.id.forward).performClick();
        assertToast(R.string.register_identify_code_incorrect);
        type(activity, R.id.identify_code, server.getIdentifyCode(PHONE));
        // 12345 is too short: the toast and the error on the password TextInputLayout carry the
        // same text, and no user is created.
        type(activity, R.id.password, "12345");
        activity.findViewById(R.id.forward).performClick();
        assertToast(R.string.register_password_too_short_hint);
        assertEquals(activity.getString(R.string.register_password_too_short_hint),
                ((TextInputLayout) activity.findViewById(R.id.password)).getError().toString());
        assertNull(findUser(PHONE));
    }

    @Test
    public void resetRefusesABadNumberAWrongCodeAndAShortPassword() throws Exception {
        LoginActivity activity = openLogin(null);
        clickMenu(activity, activity.getString(R.string.find_my_password));
        codeInput(activity).setText("12345");
        clickMenu(activity, R.id.identify_code);
        assertToast(R.string.register_invalid_number_format);
        codeInput(activity).setText("13800000000");
        clickMenu(activity, R.id.identify_code);
        waitForToast(R.string.register_request_identify_code_succeed);
        codeInput(activity).setText(server.getIdentifyCode("13800000000") + "0");
        clickMenu(activity, R.id.next_step);
        assertToast(R.string.register_identify_code_error);
        codeInput(activity).setText(server.getIdentifyCode("13800000000"));
        clickMenu(activity, R.id.next_step);
        codeInput(activity).setText("12345");
        clickMenu(activity, R.id.done);
        assertToast(R.string.register_password_too_short_hint);
        // After all three refusals the stored password is still the encrypted 123456.
        assertEquals(DeviceUtil.encrypt("123456"), findUser("13800000000").getNpwd());
    }

    @Test
    public void registerShowsTheServersRefusals() throws Exception {
        LoginActivity activity = openLogin(null);
        activity.findViewById(R.id.button_register).performClick();
        idle();
        type(activity, R.id.input, "13800000000");
        clickMenu(activity, R.id.get_identify_code);
        // The server refuses to send a code to a number that already has an account.
        waitForToast(R.string.register_request_identify_code_failed_phone_number_registered);

        // the code expires at the server before the form is sent
        type(activity, R.id.input, PHONE);
        clickMenu(activity, R.id.get_identify_code);
        waitForToast(R.string.register_request_identify_code_succeed);
        type(activity, R.id.identify_code, server.getIdentifyCode(PHONE));
        type(activity, R.id.password, "secret1");
        // Removing the number from the server's codes map makes the code unknown to the server by
        // the time the form is sent. After the failure, the get-code item's title goes back to its
        // first text.
        codes().remove(PHONE);
        activity.findViewById(R.id.forward).performClick();
        waitForToast(R.string.register_failed);
        assertEquals(activity.getString(R.string.register_button_get_identity_code),
                menuItem(activity, R.id.get_identify_code).getTitle().toString());

        // another device registers the number first
        send(11, 1, PHONE);
        // The two frames on the second socket obtain a code for PHONE and create the account. The
        // test waits until the server holds the user, then clears the toasts so the next wait sees
        // only the new one.
        send(12, 0, "{\"account\":\"" + PHONE + "\",\"npwd\":\"x\"}");
        waitFor(() -> findUser(PHONE) != null);
        ShadowToast.reset();
        activity.findViewById(R.id.forward).performClick();
        waitForToast(R.string.register_failed_user_exists);
    }

    @Test
    public void theSavedLoginIsSentAgainOnEveryConnect() throws Exception {
        // The client logs out locally and its channel is closed. Logged-in state must come back
        // without help from the test, so the reconnect sends the saved login again.
        logIn();
        DataProvider.getInstance(null).logout();
        ((NettyClient) ((NewsApplication) RuntimeEnvironment.getApplication()).getClient()).closeChannel();
        waitFor(() -> DataProvider.getInstance(null).isLoggedIn());
    }

    @Test
    public void aLoginElsewhereLogsThisOneOut() throws Exception {
        // Frame 13 carries the same account and encrypted password from the second socket. This
        // app's session then ends, and a dialog shows the account_login_on_other_device text.
        logIn();
        openLogin(null);
        send(13, 0, "{\"account\":\"13800000000\",\"npwd\":\"" + DeviceUtil.encrypt("123456") + "\"}");
        waitFor(() -> !DataProvider.getInstance(null).isLoggedIn());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_login_on_other_device),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Builds the intent with the for_login marker and the given user as the data extra; null adds
     * a null extra.
     */
    private LoginActivity openLogin(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("ex_data", "for_login").putExtra("data", user);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void logInWith(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    /** A request from another device: a raw connection to the server. */
    private Socket other;

    @After
    public void closeOther() throws Exception {
        // Only tests that called send have opened a socket.
        if (other != null) {
            other.close();
        }
    }

    /**
     * Writes one frame: a four-byte big-endian length that counts the three header bytes plus the
     * UTF-8 body, then protocol, pa1 and a zero byte, then the JSON. For example, a 20-byte body
     * is sent with length 23. protocol and pa1 are cast to byte, so values above 127 wrap to
     * negative. The socket opens on the first send and is reused for later sends in the same test.
     */
    private void send(int protocol, int pa1, String json) throws Exception {
        if (other == null) {
            other = new Socket("127.0.0.1", server.getTcpPort());
        }
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(other.getOutputStream());
        out.writeInt(3 + data.length);
        out.write(new byte[]{(byte) protocol, (byte) pa1, 0});
        out.write(data);
        out.flush();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> codes() throws Exception {
        // Reads NewsServer's private codes field, which is the server's own map, so removing an
        // entry changes what the server knows.
        Field codes = NewsServer.class.getDeclaredField("codes");
        codes.setAccessible(true);
        return (Map<String, String>) codes.get(server);
    }

    /** The one field of the reset pages. */
    private static EditText codeInput(LoginActivity activity) {
        // idle first, so the page has switched before its first child is taken.
        idle();
        return (EditText) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    private static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(LoginActivity activity, int id, String text) {
        // An id may name either a TextInputLayout or the EditText itself; the idle that follows
        // lets listeners react, such as the one that enables the login button.
        Object view = activity.findViewById(id);
        (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view).setText(text);
        idle();
    }

    private static MenuItem menuItem(LoginActivity activity, int itemId) {
        // idle first, so the menu of the page now showing is in the toolbar. findItem returns null
        // when the id is absent.
        idle();
        return ((Toolbar) activity.findViewById(R.id.mToolbar)).getMenu().findItem(itemId);
    }

    /** Taps an item of the toolbar, which the activity passes on to its fragments. */
    private static void clickMenu(LoginActivity activity, int itemId) {
        // Passing FEATURE_OPTIONS_PANEL sends the item down the same path as a tap on the toolbar.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, itemId));
        idle();
    }

    private static void clickMenu(LoginActivity activity, String title) {
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.mToolbar)).getMenu();
        // Every item whose title matches is selected; none is selected if no title matches.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        idle();
    }

    private User findUser(String account) {
        // A linear scan of the server's users; it returns null when the account is absent, as the
        // refusal tests assert.
        for (User user : server.getUsers()) {
            if (account.equals(user.getAccount())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Checks the latest toast at once, for messages raised on the main thread; waitForToast polls
     * for messages that depend on a server answer.
     */
    private static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToast(final int resId) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitForFinish(final LoginActivity activity) throws Exception {
        waitFor(activity::isFinishing);
    }

    /**
     * Runs every task due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
