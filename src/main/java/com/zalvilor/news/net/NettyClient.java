/*
 * Connects to the news server over Netty, frames each request as three header bytes plus a
 * payload, and matches replies to waiting callbacks. deliver stores the caller's callback under
 * the key protocol << 8 | pa1, serializes the argument according to the protocol, and hands the
 * bytes to send. send writes a frame when connected, or else answers at once through dispatch.
 * Incoming messages reach dispatch through the ClientHandler that the pipeline installs; a message
 * with a stored callback goes to that callback and the entry is removed, and other messages go to
 * handleResponse.
 */
package com.zalvilor.news.net;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvilor.news.NewsApplication;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Advice;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Raise;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.UpdateHistory;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.bean.UserComment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ProtocolCodec;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.internal.chmv8.ConcurrentHashMapV8;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class NettyClient extends BaseClient
        implements ResultListener, MessageDispatcher {

    /**
     * Keyed by protocol << 8 | pa1, e.g. protocol 16 with pa1 1 gives 4097. There is one entry per
     * key, so a second deliver with the same pair replaces the first callback before its reply
     * arrives. deliver writes it and dispatch reads it, possibly on different threads.
     */
    private ConcurrentHashMapV8<Integer, ResponseCallback> pendingCallbacks;
    private Logger logger = Logger.withTag("netty");


    /**
     * super runs initBootstrap before pendingCallbacks is assigned below, so initBootstrap must
     * not touch this class's fields. The cast requires the application object to be a
     * NewsApplication; otherwise a ClassCastException is thrown.
     */
    public NettyClient(Context context) {
        super(context);
        if(!( context instanceof Application )){
            registerClient( (NewsApplication)context.getApplicationContext() );
        }else{
            registerClient( (NewsApplication)context );
        }
        pendingCallbacks = new ConcurrentHashMapV8<>();
    }

    /**
     * False when no channel is held, e.g. before the first successful connect or after reconnect
     * clears it.
     */
    public boolean isChannelWritable(){
        return (channel!=null)? channel.isWritable():false;
    }

    private void registerClient(NewsApplication app) {
        app.setClient(this);
    }

    @Override
    protected void initBootstrap() {
        // These options apply to every connection this bootstrap opens: a 5000 ms connect timeout,
        // 4 KiB socket buffers, Nagle off and keep-alive on. The pipeline itself is built for each
        // channel as it is registered.
        group = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.SO_REUSEADDR, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
        bootstrap.option(ChannelOption.SO_RCVBUF, 4 * 1024);
        bootstrap.option(ChannelOption.SO_SNDBUF, 4 * 1024);
        bootstrap.handler(new ChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) {
                initPipeline((SocketChannel) ch);
            }

            protected void initPipeline(SocketChannel ch) {
                // Each incoming frame starts with a 4-byte length. The decoder reads it at offset
                // 0, applies no adjustment and strips those 4 bytes, so later handlers see only
                // the header and payload. The encoder adds the same 4-byte length to each outgoing
                // buffer, e.g. a 13-byte message goes out as 17 bytes.
                ch.pipeline().addLast("decoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                ch.pipeline().addLast("encoder", new LengthFieldPrepender(4));
                // Raises a reader-idle event after 142 s without input and a writer-idle event
                // after 138 s without output; the zero turns off the combined idle check. These
                // events pass on to clientHandler, the last handler.
                ch.pipeline().addLast("idleStateHandler", new IdleStateHandler(142, 138, 0, TimeUnit.SECONDS));
                // The handler gets this client both as the reconnect target and as the dispatcher
                // of decoded messages.
                ch.pipeline().addLast("clientHandler", new ClientHandler(asReconnectListener(),getMessageDispatcher()));
            }
        });
    }

    /**
     * The buffer holds protocol, pa1, pa2, an optional version prefix, then the payload; a null
     * payload sends only the header. Example: a 10-byte payload with no prefix allocates 3 + 0 +
     * 10 = 13 bytes.
     */
    public void send(byte protocol, byte pa1, byte pa2, byte[] bytes) {
        Logger.debug("protocol ->" + protocol);
        int versionLength = 0;
        int dataLength = bytes == null ? 0 : bytes.length;
        // Any state other than 10007, which is set after a successful connect, means there is no
        // usable channel. The caller's callback then gets a Response whose what is the current
        // state, such as 10005 or 10006 while reconnecting.
        if(connectState!=10007) {
            dispatch(connectState, protocol, pa1, pa2,null,null);
        }else {
            byte[] version;//android 版本号
            if (needsAndroidPrefix(protocol)) {

                // The prefix is the text android:, then the versionCode read by BaseClient, then
                // &.
                version = ("android:" + versionCode + "&").getBytes();
                versionLength = version.length;
            } else {
                version = null;
            }
            ByteBufAllocator alloc = channel.alloc();
            ByteBuf buf = alloc.buffer(3 + versionLength + dataLength);
            buf.writeByte(protocol);
            buf.writeByte(pa1);
            buf.writeByte(pa2);
            if (version != null) {
                buf.writeBytes(version);
            }
            if (bytes != null) {
                buf.writeBytes(bytes);
            }
            if (channel.isWritable()) {
                channel.writeAndFlush(buf);
            } else {
                // An unwritable channel is reported the same way as a missing connection. The
                // frame is not sent, so its buffer goes back to the pool.
                buf.release();
                dispatch(connectState,protocol,pa1,pa2,null,null);
            }
        }
    }

    /**
     * Sends the list as a JSON array, encoded with the platform's default charset.
     */
    private byte[] serializeNews(ArrayList<News> newsList) {
        Gson gson = new Gson();
        String json = gson.toJson(newsList, new TypeToken<ArrayList<News>>() {}.getType());
        Logger.debug("json -> " + json);
        return json.getBytes();
    }

    /**
     * Returns null if UTF-8 is refused, and send then writes only the three header bytes; the
     * three serializers below behave the same way.
     */
    private byte[] serializeUser(User user) {
        byte[] userBytes = null;
        Gson gson = new Gson();
        try {
            String userJson = gson.toJson(user, User.class);
            userBytes = userJson.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userBytes;
    }

    private byte[] serializeRaise(Raise raise) {
        byte[] raiseBytes = null;
        Gson gson = new Gson();
        try {
            String raiseJson = gson.toJson(raise, Raise.class);
            raiseBytes = raiseJson.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return raiseBytes;
    }

    private byte[] serializeComment(Comment com) {
        byte[] comBytes = null;
        Gson gson = new Gson();
        try {
            String comJson = gson.toJson(com, Comment.class);
            comBytes = comJson.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return comBytes;
    }

    private byte[] serializeAdvice(Advice advice){
        byte[] adviceBytes = null;
        Gson gson = new Gson();
        try {
            String adviceJson = gson.toJson(advice, Advice.class);
            adviceBytes = adviceJson.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return adviceBytes;
    }

    /**
     * Decides for each protocol whether send adds the version prefix and whether dispatch checks
     * the list change time.
     */
    private boolean needsAndroidPrefix(byte protocol) {

        return false;
    }

    @Override
    public void reconnect(boolean isDelay) {
        connectState = 10005;
        channel = null;
        if (isNetworkConnected()) {
            if (isDelay) {
                try {
                    // Waits 3 s before a retry that follows a failed attempt.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Logger.error(e.getLocalizedMessage());
                }
            }
            // 10006 marks an attempt in flight until onConnectResult sets 10007 or starts another
            // round.
            connectState = 10006;
            bootstrap.connect(host, port).addListener(getConnectListener());
        }
    }

    @Override
    public void dispatch(int what, byte protocol, byte pa1, byte pa2, Object obj,Object changeTime) {
        Logger.debug(String.format("dispatch message -> %d, protocol -> %s,pa1 -> %d,pa2 -> %d", what, ProtocolCodec.toProtocolName(protocol), pa1, pa2));
        // callbacks are keyed by protocol and first parameter
        int address = (protocol << 8 | pa1);
        ResponseCallback callback = pendingCallbacks.get(address);
        boolean consumed=false;
        // When the protocol takes the version prefix and the change time differs from the stored
        // one, this path answers with 10022, notifies DataProvider and broadcasts. The entry stays
        // registered.
        if(needsAndroidPrefix(protocol)&&checkChangeTime((String) changeTime)){
            DataProvider.getInstance(null).onOrderChanged();
            callback.onResponse(new Response(10022,null));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zalvilor.news.order_change"));
            consumed=true;
        }
        if(!consumed) {
            // Source 1, with pa1 and pa2 carried as args1 and args2, lets callers tell which
            // request this answers.
            Response response = new Response(what, protocol, pa1, pa2, obj,1);
            if (callback != null) {
                callback.onResponse(response);
                pendingCallbacks.remove(address);
            } else {
                handleResponse(response);
            }
        }
    }

    /**
     * Drops every pending callback without calling it, so a caller waiting on a reply gets none
     * after disconnect.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        pendingCallbacks.clear();
    }

    public MessageDispatcher getMessageDispatcher(){
        return this;
    }

    @Override
    public void deliver(byte protocol, byte pa1, byte pa2, Object obj, ResponseCallback callback) {
        pendingCallbacks.put(protocol << 8 | pa1, callback);
        switch (protocol){
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 19:
            case 34:
                // These protocols take one News, sent as a one-element JSON array; an argument
                // that is not a News throws ClassCastException.
                News news = ((News) obj);
                ArrayList<News> newsList = new ArrayList<>();
                newsList.add(news);
                send(protocol, pa1, pa2, serializeNews(newsList));
                break;
            case 11:
            case 15:
            case 16:
            case 33:
            case 39:
                if(obj instanceof String){
                    String paramsMsg= (String)obj;
                    // An empty string gets code 10017 and nothing is sent. An argument that is
                    // neither String, Comment nor News sends nothing and leaves the callback pending.
                    if("".equals(paramsMsg)){
                        dispatch(10017,protocol,pa1,pa2,null,null);
                        return;
                    }
                    try {
                        send(protocol,pa1,pa2,paramsMsg.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger.debug(e.getLocalizedMessage());
                    }
                }else if(obj instanceof Comment){
                    // A posted comment is answered 16/1, and its news's new count comes as 16/4.
                    pendingCallbacks.put(protocol << 8 | 4, callback);
                    send(protocol, pa1, pa2, serializeComment((Comment) obj));
                }else if(obj instanceof News){
                    // The collection list (15) sends its News as a one-element JSON array.
                    ArrayList<News> collectionList = new ArrayList<>();
                    collectionList.add((News) obj);
                    send(protocol, pa1, pa2, serializeNews(collectionList));
                }
                break;
            case 12:
            case 13:
            case 18:

                // Protocols 12, 13 and 18 send the User as JSON; a null user serializes to the
                // text null.
                send(protocol, pa1, pa2, serializeUser((User) obj));
                break;
            case 17:
                send(protocol, pa1, pa2, serializeRaise((Raise) obj));
                break;
            case 21:

                send(protocol,pa1,pa2, serializeAdvice((Advice) obj));
                break;
            case 32:
                // An update information form, sent as the UpdateHistory's JSON.
                send(protocol, pa1, pa2, new Gson().toJson(obj, UpdateHistory.class).getBytes(Charset.forName("UTF-8")));
                break;
            case 23:
                // the target protocol and parameter are carried in the first two bytes
                byte[] targetBytes = (byte[]) obj;
                // Example: a payload starting with bytes 5 and 2 also registers the callback under
                // 5 << 8 | 2 = 1282, so the reply to the target request reaches it. The entry
                // under 23 and pa1 stays as well.
                pendingCallbacks.put(targetBytes[0] << 8 | targetBytes[1], callback);
                send(protocol, pa1, pa2, targetBytes);
                break;
            case 25:
                UserComment comment=((UserComment)obj);
                // The payload is the nuid and the ncid joined by a comma, with an empty ncid when
                // it is null, e.g. nuid u1 with no ncid gives u1 followed by a comma. It is
                // encoded in the default charset.
                send(protocol,pa1,pa2,String.format("%s,%s", comment.getUser().getNuid() ,(comment.getNcid()==null)? "":comment.getNcid()).getBytes());
                break;
            case 35:
                News group=((News)obj);
                // Uses the same comma form with the group and the nid; a null group appears as the
                // text null.
                send(protocol,pa1,pa2,(group.getNgroup()+","+(group.getNid()==null? "":group.getNid())).getBytes());
                break;
            case 36:
                // Protocol 36 sends the Comment as JSON but, unlike a Comment under protocol 16,
                // registers no second key.
                send(protocol,pa1,pa2,serializeComment((Comment) obj));
                break;
            default:
                break;
        }
    }

    /**
     * Only protocol 14 with args1 3 triggers an action: it logs out through DataProvider and sends
     * a global broadcast, unlike the local broadcasts used elsewhere. Every other unmatched
     * response is dropped.
     */
    private void handleResponse(Response response) {
        byte protocol = response.getProtocol();
        switch (protocol) {
            case 14:
                switch (response.getArgs1()) {
                    case 3:
                        DataProvider.getInstance(getContext()).logout();
                        getContext().sendBroadcast(new Intent("com.zalvilor.account_login_in_other_device"));
                        break;
                }
                break;
        }
    }
}
