/*
 * Declares one hook that hands a decoded reply and its callback onward.
 */
package com.zalvilor.news.net;

import com.zalvilor.news.ResponseCallback;

public interface ResultListener {
void deliver(byte protocol, byte args1, byte args2, Object obj, ResponseCallback callback);
}
