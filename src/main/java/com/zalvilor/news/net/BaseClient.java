/*
 * Keeps the connection state shared by a Netty client: host and port, the open channel, a numeric
 * state and the latest network info. connect stores the target and calls reconnect, whose subclass
 * implementation starts the connect. The result comes back through operationComplete to
 * onConnectResult, which either retries after a delay or stores the channel, logs in with cached
 * data and broadcasts locally. onNetworkChanged restarts the connection when a network appears and
 * the client is not connected. checkChangeTime compares a server change time with the last one
 * kept in SharedPreferences.
 */
package com.zalvilor.news.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.util.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;

public abstract class BaseClient implements ReconnectListener,ChannelFutureListener {
    protected Bootstrap bootstrap;
    protected EventLoopGroup group;
    protected String host;
    protected int port;
    protected Channel channel;
    /**
     * Starts at 10005. This class and the subclass set 10006, 10007 and 10001, and the subclass
     * writes frames only in 10007.
     */
    protected int connectState = 10005;
    protected int versionCode;
    private NetworkInfo networkInfo;
    private String listChangeTime = null;
    protected Context context;

    @Override
    public void operationComplete(ChannelFuture future) {
        onConnectResult(future);
    }

    /**
     * Calls initBootstrap last, from inside this constructor, so the subclass override runs before
     * any of the subclass's own fields are initialized. A NameNotFoundException leaves versionCode
     * at 0.
     */
    public BaseClient(Context context){
        this.context=context;
        PackageManager pm=context.getPackageManager();
        try {
            versionCode= pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initBootstrap();
    }

    public final void connect(String host, int port) {
        this.host = host;
        this.port = port;
        reconnect(false);
    }

    /**
     * Shutting down the group ends the event loop the bootstrap was built on, so this ends network
     * use for this client.
     */
    public void disconnect() {
        closeChannel();
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    public void closeChannel() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }
    public void onConnectResult(ChannelFuture future) {
        if (!future.isSuccess()) {
            Logger.error("failed to connect to server ->"+System.currentTimeMillis());
            reconnect(true);
        } else {
            Logger.debug(String.format("connect to server -> %s : %d", host, port));
            connectState = 10007;
            channel = future.channel();
            new AccountPresenter(context).loginWithCachedData();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zalvilor.client_connected_to_server"));
        }
    }

    /**
     * A non-null but unconnected NetworkInfo still calls reconnect, which then makes no attempt
     * because isNetworkConnected returns false.
     */
    public void onNetworkChanged(NetworkInfo info) {
        networkInfo = info;
        if (networkInfo != null) {
            Logger.debug(networkInfo.toString());
            if (connectState != 10007) {
                reconnect(false);
            }
        } else {
            Logger.error("no available network");
            connectState = 10001;
        }
    }

    public ReconnectListener asReconnectListener() {
        return this;
    }

    protected ChannelFutureListener getConnectListener() {
        return this;
    }

    protected abstract void initBootstrap();

    public Context getContext() {
        return context;
    }

    /**
     * networkInfo is null until the first onNetworkChanged call, so no connect is attempted before
     * then.
     */
    protected boolean isNetworkConnected() {
        return networkInfo != null ? networkInfo.isConnected() : false;
    }
    /**
     * Loads the stored value once, with "" when it is absent. Example: with A stored, an argument
     * of B saves B and returns true, and a second call with B returns false. synchronized keeps
     * the read and the save of listChangeTime together.
     */
    protected synchronized boolean checkChangeTime(String changeTime) {
        if (listChangeTime == null) {
            SharedPreferences sp = context.getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
            listChangeTime = sp.getString("list_change_time", "");
        }
        boolean result;
        if (!changeTime.equals(listChangeTime)) {
            saveChangeTime(changeTime);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    private void saveChangeTime(String changeTime) {
        listChangeTime = changeTime;
        SharedPreferences sp = context.getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("list_change_time", changeTime);
        // apply writes the file in the background; the in-memory listChangeTime is already
        // updated.
        editor.apply();
    }
}
