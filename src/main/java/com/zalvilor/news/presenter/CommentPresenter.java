/*
 * Handles the comment screen: posting a comment (or broadcasting a login request), liking a
 * comment, and turning protocol 16 and 17 replies into view calls or broadcasts. Every reply first
 * ends the view's progress state through onFinish(0). Replies that carry an error code are shown
 * through the base error table.
 */
package com.zalvilor.news.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.Raise;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.view.FullView;

/**做以下三件事
 * 1. 提交用户评论
 * 2. 针对网络请求对UI做反应
 * 3. 针对评论上传结果发送广播更新
 */
public class CommentPresenter extends BasePresenter implements ResponseCallback {
private FullView commentView;

public CommentPresenter(FullView view) {
    super(view.getContext());
    commentView = view;
}


/**
 * 如果已经登录发送评论,否则发起登录
 * @param comment 评论内容
 */
public void postComment(Comment comment) {
    if (dataProvider.isLoggedIn()) {//如果已经登录发送评论
        // Sends with the first argument byte 1; onResponse handles the protocol 16 reply whose
        // args1 is 1.
        dataProvider.sendComment((byte) 1, comment, this);
    } else {//需要登录,则发送登录广播
        Intent intent = new Intent("com.zalvilor.client_need_to_login");
        LocalBroadcastManager.getInstance(commentView.getContext()).sendBroadcast(intent);
    }
}

/**
 * Likes a comment (protocol 17); the server takes the user logged in on this connection.
 * @param raise the like, carrying the comment's ncid
 */
public void raiseComment(Raise raise) {
    dataProvider.getRequester().send((byte) 17, (byte) 1, (byte) 0, raise, this);
}

/**
 * 回调处理评论上传结果
 * @param response 回调参数
 */
@Override
public void onResponse(Response response) {
    // Runs before any branching, so the progress state ends even for errors and for replies that
    // show nothing.
    commentView.onFinish(0);
    if (response.getWhat() == 10000) {
        if (response.getProtocol() == 16) {
            switch (response.getArgs1()) {
                case 1: {
                    // args2 1 is treated as success; every other value shows the failure message.
                    if (response.getArgs2() == 1) {//发表评论成功
                        commentView.onResponse(response);
                    } else {//发表评论失败
                        commentView.showMessage(R.string.write_comment_failed);
                    }
                    break;
                }
                case 3: {
                    commentView.onResponse(response);
                    break;
                }
                case 4: {
                    String payload = (String) response.getObj();
                    // A payload such as "n42,7" gives nid "n42" and count 7; a payload without a
                    // comma makes args[1] throw, and a non-numeric count makes parseInt throw.
                    String[] args = payload.split(",");
                    String nid = args[0];
                    int count = Integer.parseInt(args[1]);
                    Intent intent = new Intent("com.zalvilor.news.update_news_comment_count");
                    intent.putExtra("data", count);
                    intent.putExtra("ex_data", nid);
                    LocalBroadcastManager.getInstance(commentView.getContext()).sendBroadcast(intent);
                    break;
                }
            }
        } else if (response.getProtocol() == 17) {
            // Only args2 2 and 3 produce a message; any other value, including success, shows
            // nothing.
            switch (response.getArgs2()) {
                case 2:
                    commentView.showMessage(R.string.operation_failed);
                    break;
                case 3:
                    commentView.showMessage(R.string.cannot_raise_twice);
                    break;
                default:
            }
        }
    } else {
        // Any what code other than 10000 goes through the base error table.
        commentView.showMessage(getErrorMessageRes(response.getWhat()));
    }
}

/**
 * 判断用户是否已经登录:
 * <br>已经登录返回true
 * <br>未登录返回false
 */
public boolean isLoggedIn() {
    return dataProvider.isLoggedIn();
}
}
