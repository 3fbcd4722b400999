package com.zalvilor.news;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.net.NettyClient;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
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
    protected NewsServer server;
    protected ServiceController<CoreService> service;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(new File("stubs/news-data.json"), 0, 0, 0);
        System.setProperty("news.server.ip", "127.0.0.1");
        System.setProperty("news.server.port", String.valueOf(server.getTcpPort()));
        System.setProperty("news.backup.ip", "127.0.0.1");
        System.setProperty("news.backup.port", String.valueOf(server.getBackupPort()));
        System.setProperty("news.server.host", "127.0.0.1");
        System.setProperty("news.upgrade.url", server.getUpgradeUrl());
        // One process per test here: the provider of the last test's application goes with it.
        Field instance = DataProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        service = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NettyClient client = (NettyClient) ((NewsApplication) RuntimeEnvironment.getApplication()).getClient();
                return client != null && client.isChannelWritable();
            }
        });
    }

    @After
    public void stopServer() {
        service.destroy();
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
