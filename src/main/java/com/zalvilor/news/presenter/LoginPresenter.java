package com.zalvilor.news.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.news.NewsDetailActivity;
import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.view.FullView;

/**
 * 负责处理登录相关逻辑:
 * <br>1. 发起登陆请求
 * <br>2. 登出
 * <br>3. 检查当前用户是否已经登录
 */
public class LoginPresenter extends BasePresenter implements ResponseCallback {
private FullView view;
/**
 * Only stored and returned here; nothing in this class reads it.
 */
private boolean needLogin = false;

public LoginPresenter(FullView view) {
    super(view.getContext());
    this.view = view;
}

public void fetchLoginInfo(String userId) {
    // The byte selects the user request: 1 here, 3 in fetchUserInfo, 4 in sendLogoutRequest.
    int errorMessageRes = dataProvider.sendUserRequest(userId, this, (byte) 1);
    redirectIfNotLogin(errorMessageRes);
}

public void fetchUserInfo(String userId) {
    int errorMessageRes = dataProvider.sendUserRequest(userId, this, (byte) 3);
    redirectIfNotLogin(errorMessageRes);
}

public void sendLogoutRequest(String userId) {
    // The returned error resource is ignored, so logout never raises the login broadcast.
    dataProvider.sendUserRequest(userId, this, (byte) 4);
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

public boolean getNeedLogin() {
    return needLogin;
}

public void setNeedLogin(boolean needLogin) {
    this.needLogin = needLogin;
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
