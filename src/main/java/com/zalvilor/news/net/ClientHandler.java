/*
 * Decodes server frames on a Netty channel and hands the results to the MessageDispatcher. Each
 * frame is read as one protocol byte, two argument bytes and a payload. Gson turns the payload
 * into news, comments, a user or a plain string, depending on the protocol byte, and every
 * dispatch carries the code 10000. When the channel goes inactive the ReconnectListener is asked
 * to reconnect. A read-idle event closes the channel, which leads back to that reconnect; a
 * write-idle event sends a one-byte heartbeat.
 */
package com.zalvilor.news.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.bean.UserComment;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ProtocolCodec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;

class ClientHandler extends ChannelDuplexHandler {

/**
 * Told to reconnect each time the channel goes inactive, whether the peer dropped or this handler
 * closed it on read idle.
 */
private ReconnectListener connection;
/**
 * Receives every decoded frame, always with what 10000 and a null callback.
 */
private MessageDispatcher dispatcher;

public ClientHandler(ReconnectListener connection, MessageDispatcher dispatcher) {
    super();
    this.connection = connection;
    this.dispatcher = dispatcher;
}

@Override
public void channelInactive(ChannelHandlerContext ctx) {
    Logger.debug("channel inactive");
    // Passes true on every inactive event; the handler itself never checks why the channel went
    // down.
    connection.reconnect(true);
}

@Override
public void channelRead(ChannelHandlerContext ctx, Object msg) {
    // A frame shorter than three bytes makes readByte throw before any dispatch, and the finally
    // still releases the buffer.
    ByteBuf byteBuf = (ByteBuf) msg;
    try {
        byte protocol = byteBuf.readByte();
        // The two bytes become args1 and args2 of every dispatch; for protocol 16, args[0] also
        // selects how the payload is read.
        byte[] args = readTwoBytes(byteBuf);
        switch (protocol) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 19:
            case 34:
            case 35:
                Logger.debug(String.format("data com from server: protocol -> %s",
                        ProtocolCodec.toProtocolName(protocol)));
                // An empty payload yields a null list, which is dispatched unchanged.
                ArrayList<News> newsList = parseNewsList(byteBuf);
                dispatcher.dispatch(10000, protocol, args[0], args[1], newsList, null);
                break;
            case 11: {
                // Dispatched as the raw payload text with no JSON step.
                String data = readString(byteBuf);
                dispatcher.dispatch(10000, protocol, args[0], args[1], data, null);
                break;
            }
            case 12:
            case 14:
            case 17:
            case 21:
            case 32:
                // These protocols carry no payload that is read; only the three header bytes reach
                // the dispatcher.
                dispatcher.dispatch(10000, protocol, args[0], args[1], null, null);
                break;
            case 13:
            case 18:
                User user = parseUser(byteBuf);
                dispatcher.dispatch(10000, protocol, args[0], args[1], user, null);
                break;
            case 16:
                // For protocol 16, args1 4 carries text, which CommentPresenter splits as
                // "nid,count"; args1 1 has no payload; args1 3 carries a comment list. Any other
                // args1 value dispatches nothing.
                if (args[0] == 4) {
                    String nid = readString(byteBuf);
                    dispatcher.dispatch(10000, protocol, args[0], args[1], nid, null);
                } else if (args[0] == 1) {
                    dispatcher.dispatch(10000, protocol, args[0], args[1], null, null);
                } else if (args[0] == 3) {
                    ArrayList<Comment> data = parseCommentList(byteBuf);
                    dispatcher.dispatch(10000, protocol, args[0], args[1], data, null);
                }
                break;
            case 25:
                ArrayList<UserComment> commentList = parseUserCommentList(byteBuf);
                dispatcher.dispatch(10000, protocol, args[0], args[1], commentList, null);
                break;
            case 33:
            case 39:
                News news = parseNews(byteBuf);
                dispatcher.dispatch(10000, protocol, args[0], args[1], news, null);
                break;
            case 36: {
                ArrayList<Comment> data = parseCommentList(byteBuf);
                dispatcher.dispatch(10000, protocol, args[0], args[1], data, null);
                break;
            }
            default:
                // Unknown protocol bytes are dropped silently, but the buffer is still released in
                // the finally block.
                break;
        }
    } finally {
        // Frees the buffer after the handler has consumed it, on every path, including when
        // parsing throws.
        byteBuf.release();
    }
}

/**
 * Returns null when no bytes remain; otherwise it decodes all remaining bytes as one JSON value. A
 * new Gson is built on each call.
 */
public News parseNews(ByteBuf byteBuf) {
    if (byteBuf.readableBytes() == 0) {
        return null;
    }
    Gson gson = new Gson();
    Type newsType = new TypeToken<News>() {
    }.getType();
    return gson.fromJson(readString(byteBuf), newsType);
}

/**
 * Same null-on-empty rule; the TypeToken makes Gson build News elements rather than untyped maps.
 */
public ArrayList parseNewsList(ByteBuf byteBuf) {
    if (byteBuf.readableBytes() == 0) {
        return null;
    }
    Gson gson = new Gson();
    Type listType = new TypeToken<ArrayList<News>>() {
    }.getType();
    return gson.fromJson(readString(byteBuf), listType);
}

public ArrayList parseUserCommentList(ByteBuf byteBuf) {
    if (byteBuf.readableBytes() == 0) {
        return null;
    }
    Gson gson = new Gson();
    Type listType = new TypeToken<ArrayList<UserComment>>() {
    }.getType();
    return gson.fromJson(readString(byteBuf), listType);
}

public ArrayList parseCommentList(ByteBuf byteBuf) {
    if (byteBuf.readableBytes() == 0) {
        return null;
    }
    Gson gson = new Gson();
    Type listType = new TypeToken<ArrayList<Comment>>() {
    }.getType();
    return gson.fromJson(readString(byteBuf), listType);
}

/**
 * Consumes the two bytes that follow the protocol byte, in order.
 */
private byte[] readTwoBytes(ByteBuf byteBuf) {
    byte args1 = byteBuf.readByte();
    byte args2 = byteBuf.readByte();
    return new byte[]{args1, args2};
}

/**
 * Consumes every remaining byte, so it must be the last read of a frame; the bytes are decoded
 * with the platform default charset.
 */
private String readString(ByteBuf byteBuf) {
    byte[] bytes = new byte[byteBuf.readableBytes()];
    byteBuf.readBytes(bytes);
    return new String(bytes);
}

private User parseUser(ByteBuf byteBuf) {
    if (byteBuf.readableBytes() == 0) {
        return null;
    }
    Gson gson = new Gson();
    return gson.fromJson(readString(byteBuf), User.class);
}

@Override
public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    // Only logs the throwable; the channel is not closed here, so a bad frame does not by itself
    // cause a reconnect.
    Logger.error("exception in clientHandler:" + cause.getCause());
    cause.printStackTrace();
}

@Override
public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
    if (evt instanceof IdleStateEvent) {
        IdleStateEvent e = (IdleStateEvent) evt;
        switch (e.state()) {
            case READER_IDLE:
                // Closing fires channelInactive, which triggers connection.reconnect(true).
                ctx.close();
                break;
            case WRITER_IDLE:
                // heartbeat
                ByteBuf buf = ctx.alloc().buffer(1);
                // The heartbeat is the single byte 1 with no arguments; ALL_IDLE and other states
                // are ignored.
                buf.writeByte(1);
                ctx.writeAndFlush(buf);
                break;
        }
    }
}

}
