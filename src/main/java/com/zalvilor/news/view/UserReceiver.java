/*
 * Callback handed a User once it has been loaded.
 */
package com.zalvilor.news.view;

import com.zalvilor.news.bean.User;

public interface UserReceiver {
    void onUserLoaded(User user);
}
