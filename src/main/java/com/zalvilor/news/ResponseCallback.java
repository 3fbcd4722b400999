/*
 * A single-method callback: whoever sends a request passes one, and every answer to that request,
 * whether from the cache or the server, arrives in onResponse.
 */
package com.zalvilor.news;

import com.zalvilor.news.bean.Response;

/**
 * Receives the result of a request. NettyClient calls it on its network thread, and the
 * DataProvider's cache answers on the thread that asked, so an implementation that touches views
 * must move to the UI thread itself.
 */
public interface ResponseCallback {
    void onResponse(Response response);
}
