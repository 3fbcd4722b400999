/*
 * Receives one decoded message; NettyClient implements it and hands itself to ClientHandler.
 */
package com.zalvilor.news.net;

public interface MessageDispatcher {
    void dispatch(int what, byte protocol, byte pa1, byte pa2, Object obj,Object changeTime);
}
