package com.zalvilor.news.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.view.FullView;

/**
 * Collects news for the user: adds, removes and checks a news (protocol 15), and raises the login
 * broadcast when nobody is logged in. Also opens the comments of a news.
 */
public class LoginPresenter extends BasePresenter implements ResponseCallback {
private FullView view;
/**
 * Whether the current news is collected. Only stored and returned here; nothing in this class
 * reads it.
 */
private boolean collected = false;

public LoginPresenter(FullView view) {
    super(view.getContext());
    this.view = view;
}

public void addToCollection(String nid) {
    // The byte selects the collection request: 1 here, 3 in removeFromCollection, 4 in
    // checkCollected.
    int errorMessageRes = dataProvider.sendCollectionRequest(nid, this, (byte) 1);
    redirectIfNotLogin(errorMessageRes);
}

public void removeFromCollection(String nid) {
    int errorMessageRes = dataProvider.sendCollectionRequest(nid, this, (byte) 3);
    redirectIfNotLogin(errorMessageRes);
}

public void checkCollected(String nid) {
    // The returned error resource is ignored, so the check never raises the login broadcast.
    dataProvider.sendCollectionRequest(nid, this, (byte) 4);
}

/**
 * 检查用户是否已经登录,如果没有则发送登录广播
 */
public void checkLogin(String user) {
    // The user argument is not consulted; only the provider's login state counts.
    if (!dataProvider.isLoggedIn()) {//未登录
        sendNeedLoginBroadcast();
    }
}

/**
 * Opens the comment list of news nid: NewsDetailActivity shows it when started with "ex_data" 1,
 * as the comment buttons of the news lists do.
 */
public void openComment(String nid) {
    Intent intent = new Intent(view.getContext(), NewsDetailActivity.class);
    intent.putExtra("data", nid);
    intent.putExtra("ex_data", 1);
    view.getContext().startActivity(intent);
}

private void redirectIfNotLogin(int errorMessageRes) {
    if (errorMessageRes == R.string.client_need_to_login) {//未登录
        sendNeedLoginBroadcast();
    }
}

private void sendNeedLoginBroadcast() {
    Intent intent = new Intent("com.zalvilor.client_need_to_login");
    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
}

public boolean isCollected() {
    return collected;
}

public void setCollected(boolean collected) {
    this.collected = collected;
}

/**
 * 在该方法中处理网络请求返回消息, 完成一些逻辑, 并将消息传递给view
 */
@Override
public void onResponse(Response response) {
    // Only protocol 15 is handled, and results other than 10000 are ignored. args2 == 1 means
    // success, and a failure with args1 == 4 shows nothing.
    if (response.getWhat() == 10000) {
        switch (response.getProtocol()) {
            case 15:
                if (response.getArgs2() == 1) {
                    view.onResponse(response);
                } else if (response.getArgs1() != 4) {
                    view.showMessage(R.string.operation_failed);
                }
                break;
        }
    }
}
}
