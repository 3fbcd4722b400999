/*
 * Runs in the background as the app's link to the news server and owns one NettyClient for its
 * lifetime. onCreate builds the client and registers two receivers: a local one for the stop,
 * share and read-article actions, and a system one that passes network changes to the client. Each
 * start command connects if the channel cannot be written. Statistics are serialized with Gson and
 * sent over the same client. onDestroy disconnects, unregisters both receivers and ends the whole
 * process.
 */
package com.zalvilor.news;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalvilor.news.bean.Count;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.net.NettyClient;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ServerConfig;

public class CoreService extends Service {

    private Logger logger = Logger.withTag("core_service");
    private NettyClient client;
    private BroadcastReceiver actionReceiver;
    private BroadcastReceiver connectivityReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.verbose("service on create");
        try {
            client = new NettyClient(this);
        } catch (Exception e) {
            Logger.error("news client create error ->" + e.getLocalizedMessage());
        }
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.zalvilor.news.stop_core_service".equals(action)) {
                    stopSelf();
                } else if ("com.zalvilor.news.share_article_statistics".equals(action)) {
                    Logger.debug("share");
                    // The int extra defaults to 1 and is narrowed to a byte, so values over 127
                    // wrap: an extra of 200 is sent as -56.
                    sendStatistics((byte) intent.getIntExtra("data", 1), intent.getStringExtra("ex_data"));
                } else if ("com.zalvilor.news.read_article_action".equals(action)) {
                    Logger.debug("read article");
                    // Read events always use statistics type 7, with the news id taken from
                    // "ex_data".
                    sendStatistics((byte) 7, intent.getStringExtra("ex_data"));
                }
            }
        };
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when no network is connected, and that
                    // null is passed on to the client as it is.
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    client.onNetworkChanged(activeNetwork);
                }
            }
        };
        // Registered once, here, as onDestroy unregisters them once: every start calls
        // onStartCommand again.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.zalvilor.news.stop_core_service");
        actionFilter.addAction("com.zalvilor.news.share_article_statistics");
        actionFilter.addAction("com.zalvilor.news.read_article_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, actionFilter);
        IntentFilter connectStatusFilter = new IntentFilter();
        connectStatusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectStatusFilter);
    }

    private void sendStatistics(byte statisticsType, String newsId) {
        DataProvider provider = DataProvider.getInstance(getContext());
        // Each event starts from the provider's statistics, then sets the action and news id; the
        // user id is set only for a signed-in user and is otherwise not touched here.
        Count count = new Count(provider.getStatistics());
        count.setAction(statisticsType);
        count.setNewsid(newsId);
        User user = provider.getUser();
        if (user != null) {
            count.setUserid(user.getNuid());
        }
        Gson gson = new Gson();
        String postContent = gson.toJson(count, Count.class);
        // The type byte travels twice, in the Count's action and as the second header byte after
        // the fixed 20; the JSON body is encoded with the platform default charset.
        client.send((byte) 20, statisticsType, (byte) 0, postContent.getBytes());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.verbose("service on start command");
        try {
            // Only an unwritable channel triggers connect, so repeated starts while connected skip
            // it.
            if (!client.isChannelWritable()) {
                logger.verbose("client was not connected.start connecting");
                client.connect(ServerConfig.getIp(), ServerConfig.getPort());
            }
        } catch (Exception e) {
            Logger.error("connect to server ->" + e.getLocalizedMessage());
        }
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate and onStartCommand again and so reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        client.disconnect();
        logger.verbose("service destroy");
        unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // Killing the process also ends every other component running in it, so this must stay the
        // last step.
        Process.killProcess(Process.myPid());
    }

    public Context getContext() {
        return this;
    }
}
