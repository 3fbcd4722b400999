/*
 * Starts a new connection, optionally after a delay; BaseClient subclasses implement it.
 */
package com.zalvilor.news.net;

public interface ReconnectListener {
     void reconnect(boolean isDelay);
}
