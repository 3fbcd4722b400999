/*
 * Covers three flows. JPush messages become notifications, CoreService keeps a TCP connection to
 * the test server with its login and statistics, and the advertisement screen leads to the home
 * screen. push builds a message-received broadcast with a content type and a JSON extra naming the
 * news id, sends it and drains the main looper. statisticArrived scans the counts the server has
 * recorded for an action code and news id. The notification test depends on the settings switch.
 * The service test stops and restarts the server on the same TCP port and assigns the new instance
 * to the inherited server field. The advertisement test needs no server.
 */
package com.zalvilor.news;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.net.NettyClient;

import cn.jpush.android.api.JPushInterface;
import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, CoreService's connection and statistics, and the advertisement. */
public class PushConnectionTest extends ServerTestBase {

    private static void push(String contentType, String nid) {
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, contentType);
        // The extra is built by concatenation: nid n400 gives {"nid":"n400"}.
        message.putExtra(JPushInterface.EXTRA_EXTRA, "{\"nid\":\"" + nid + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // Idling runs the receiver right away on the main thread; any fetch it starts still has to
        // be waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any recorded count has this action, compared as an int, and this newsid, compared as
     * a string.
     */
    private boolean statisticArrived(int action, String nid) {
        for (JsonObject count : server.getStatistics()) {
            if (count.get("action").getAsInt() == action && nid.equals(count.get("newsid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushedNewsPostsANotificationThatOpensItOnlyWithTheSwitchOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // off in the settings: nothing; another content type: nothing
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // The switch comes from the settings screen's own PreferenceFragment, so toggling it goes
        // through the same screen a user would use.
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
        SwitchPreference notifications = (SwitchPreference) fragment.findPreference(app.getString(R.string.preference_keys_notification_mode));
        notifications.setChecked(false);
        // n101 is pushed with notifications off and n102 with a content type other than news; the
        // exact count of 1 below shows neither posted anything.
        push("news", "n101");
        notifications.setChecked(true);
        push("text", "n102");
        // on: the news comes from the server (39), and its notification opens it
        push("news", "n400");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).size() > 0;
            }
        });
        // One more idle lets any further notification post before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Pictures: autumn in the park", shadowOf(posted.get(0)).getContentTitle().toString());
        // The notification's saved intent must target NewsDetailActivity, and starting the
        // activity with it must send a read count, action 7, for n400.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(NewsDetailActivity.class, open).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statisticArrived(7, "n400");
            }
        });

        // a news in the cache is not asked of the server
        News cached = new News();
        // local1 exists only in the app's cache, so a notification titled "Only in the cache" can
        // only have come from there.
        cached.setNid("local1");
        cached.setNtitle("Only in the cache");
        DataProvider.getInstance(app).saveNews(cached);
        push("news", "local1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total is 2 because the n400 notification is still posted.
                return shadowOf(manager).size() == 2;
            }
        });
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(shadowOf(notification).getContentTitle().toString());
        }
        assertTrue(titles.contains("Only in the cache"));
    }

    @Test
    public void serviceReconnectsToARestartedServerLogsInAgainAndSendsStatistics() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The application starts CoreService at launch, so it is the next started service on
        // record.
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        logIn();
        // The local login state is cleared after logging in, so the later isLoggedIn check shows
        // the client logged in again after reconnecting.
        DataProvider.getInstance(app).logout();
        final NettyClient client = (NettyClient) ((NewsApplication) app).getClient();

        // The port is saved before stopping, so the new server listens where the client
        // reconnects.
        int port = server.getTcpPort();
        server.stop();
        // The client must first notice the loss, which shows as its channel no longer being
        // writable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !client.isChannelWritable();
            }
        });
        server = NewsServer.start(new File("stubs/news-data.json"), port, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.isChannelWritable() && DataProvider.getInstance(app).isLoggedIn();
            }
        });

        // started once more, the service still sends each count once
        service.startCommand(0, 2);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // A read broadcast carries only the news id and arrives as action 7, while a share
        // broadcast sets its action in the data extra, here 3.
        broadcasts.sendBroadcast(new Intent("com.zalvilor.news.read_article_action").putExtra("ex_data", "n101"));
        broadcasts.sendBroadcast(new Intent("com.zalvilor.news.share_article_statistics")
                .putExtra("data", 3).putExtra("ex_data", "n102"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statisticArrived(7, "n101") && statisticArrived(3, "n102");
            }
        });
        // The first count must carry the logged-in account as userid, the one restored by the
        // reconnect.
        assertEquals("13800000000", server.getStatistics().get(0).get("userid").getAsString());
        // The pause gives any duplicate count time to reach the server before the total is
        // checked.
        Thread.sleep(200);
        assertEquals(2, server.getStatistics().size());

        // This broadcast must make the service stop itself.
        broadcasts.sendBroadcast(new Intent("com.zalvilor.news.stop_core_service"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    @Test
    public void advertisementShowsItsImageAndSkipOpensTheHomeScreen() {
        AdvertisementActivity advertisement = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        ImageView image = (ImageView) advertisement.findViewById(R.id.image);
        // The image is checked by the resource it was created from, R.drawable.holiday.
        assertEquals(R.drawable.holiday, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Skip must both start MainActivity and finish the advertisement.
        advertisement.findViewById(R.id.skip).performClick();
        Intent next = shadowOf(advertisement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(advertisement.isFinishing());
    }
}
