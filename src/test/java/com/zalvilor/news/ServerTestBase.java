/*
 * Gives each Robolectric test its own running news server and an app connected to it. startServer
 * starts the server, copies its ports and URLs into system properties and the crash-report
 * address, and clears two process-wide singletons. It then creates and starts CoreService and
 * blocks until the app's client channel is writable. Subclasses call logIn to send saved
 * credentials, waitFor or waitForText to pump the main looper until a condition holds, and shows,
 * first and layOutOnScreen to inspect view trees. stopServer drains pending main-looper work
 * before it destroys the service and stops the server.
 */
package com.zalvilor.news;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.net.NettyClient;
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.util.DeviceUtil;

import newsserver.NewsServer;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in news server on free ports, points ServerConfig at it, and does the host's
 * part of a start: CoreService is created and started, and the system's connectivity broadcast
 * lets it connect.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Started anew for each test by startServer and stopped by stopServer; subclasses read the
     * requests it recorded and the ports it bound.
     */
    protected NewsServer server;
    /**
     * The controller of the CoreService started in startServer, kept so that stopServer destroys
     * that same instance.
     */
    protected ServiceController<CoreService> service;

    @Before
    public void startServer() throws Exception {
        // The actual ports are read back from the server below and set as properties before
        // CoreService is built further down, so the service sees them when it connects.
        server = NewsServer.start(new File("stubs/news-data.json"), 0, 0, 0);
        // The main and backup addresses both point at the same local server, each with its own
        // port as bound by this start.
        System.setProperty("news.server.ip", "127.0.0.1");
        System.setProperty("news.server.port", String.valueOf(server.getTcpPort()));
        System.setProperty("news.backup.ip", "127.0.0.1");
        System.setProperty("news.backup.port", String.valueOf(server.getBackupPort()));
        System.setProperty("news.server.host", "127.0.0.1");
        // The settings update check reads this URL; one test overrides it with a second server,
        // and the next startServer sets it back.
        System.setProperty("news.upgrade.url", server.getUpgradeUrl());
        // Crash reports go to this machine, not to the address the app names.
        ACRA.getConfig().setFormUri(server.getHttpBase() + "/acra");
        // One process per test here: the provider of the last test's application goes with it.
        Field instance = DataProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // So does the LocalBroadcastManager, with the receivers of the last test's screens.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1; the service
        // must exist before the broadcast below so that it can react to it.
        service = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        // Robolectric sends no connectivity change of its own, so this broadcast is what lets the
        // started service connect.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Setup returns only once the client exists and its channel is writable, so a test's first
        // request is never sent before the connection is up; after ten seconds the test fails
        // instead.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getClient can still be null before the service has made a client, hence the null
                // check; the cast assumes the application's client is a NettyClient.
                NettyClient client = (NettyClient) ((NewsApplication) RuntimeEnvironment.getApplication()).getClient();
                return client != null && client.isChannelWritable();
            }
        });
    }

    @After
    public void stopServer() {
        // A Snackbar still coming or going would hold the static SnackbarManager, and with it the
        // next test's messages: the main looper runs until the messages have gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        service.destroy();
        server.stop();
    }

    /** Logs the seeded reader (13800000000, "123456") in. */
    protected void logIn() throws Exception {
        logIn("13800000000", "123456");
    }

    /**
     * Logs a seeded account in the way the app does on every connect: the saved credentials in the
     * preferences "wisco_news", sent by AccountPresenter.loginWithCachedData.
     */
    protected void logIn(String account, String password) throws Exception {
        // commit writes synchronously, so loginWithCachedData reads the values just stored; the
        // password is saved in the form DeviceUtil.encrypt produces, as it is when the app saves
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("wisco_news", Context.MODE_PRIVATE).edit()
                .putString("login_username", account)
                .putString("login_password", DeviceUtil.encrypt(password)).commit();
        // A fresh presenter is enough because the credentials come from preferences; the reply
        // arrives asynchronously, so the provider is polled below.
        new AccountPresenter(RuntimeEnvironment.getApplication()).loginWithCachedData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DataProvider.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn();
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not the looper's clock; with a 20 ms sleep per round, a
        // slow condition gets at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which also ends the loop.
                fail("timed out");
            }
            // Each round runs the main looper's due messages, so results posted from network
            // threads get delivered, then sleeps so those threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits until a text view under root shows the string, e.g. a Snackbar's message. A Snackbar
     * waits for the one shown before it to animate out, so the clock moves on as well.
     */
    protected static void waitForText(final View root, int resId) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moving the clock 100 ms per round lets a queued message's animation finish;
                // within the ten wall-clock seconds there is room for many such steps.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shows(root, text);
            }
        });
    }

    /** Measures and lays the view out on a 1080 x 1920 screen. */
    protected static void layOutOnScreen(View view) {
        // EXACTLY specs give the view this size whatever its layout parameters; a RecyclerView
        // creates its rows during layout, so callers lay it out again while waiting.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Whether a text view under view shows the text. */
    protected static boolean shows(View view, String text) {
        // The match is exact on the plain string, so a view whose text only contains the wanted
        // string does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The ViewGroup check sits in the loop condition, so a plain view runs no rounds; the
        // search is depth first and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The first view of the given class in the tree, depth first. */
    protected static View first(View view, Class<?> type) {
        // The root itself counts, so asking for a type the root already is returns the root; null
        // means no view in the whole tree matched.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
