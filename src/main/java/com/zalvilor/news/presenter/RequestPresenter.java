/*
 * Requests a single item by nid on a background thread; the reply ends the view's progress state,
 * and protocol 33 replies from source 1 are cached before the view gets them.
 */
package com.zalvilor.news.presenter;

import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.view.FullView;

/**
 * 发送请求;
 * <br>将接受到的对象进行缓存;
 * <br>将结果派发给相应的视图.
 */
public class RequestPresenter extends BasePresenter implements ResponseCallback {
private FullView view;

public RequestPresenter(FullView view) {
    super(view.getContext());
    this.view = view;
}


/**
 * 利用DataProvider发起请求.
 */
public void sendRequest(final String nid) {
    new Thread(new Runnable() {
        @Override
        public void run() {
            dataProvider.requestData(nid, asCallback());
        }
    }).start();
}

/**
 * 在这里更新缓存和派发通知.
 *
 * @param response 服务器应答结果
 */
@Override
public void onResponse(Response response) {
    if (response.getWhat() == 10000) {
        // Packs protocol and args1 into one int: protocol 33 with args1 2 gives 33 << 8 | 2 =
        // 8450.
        view.onFinish(response.getProtocol() << 8 | response.getArgs1());
        if (response.getProtocol() == 33
                && response.getSource() == 1) {
            News news = (News) response.getObj();
            dataProvider.cacheNews(news);
        }
        view.onResponse(response);
    } else {
        // Codes with no mapped message (-1) are ignored, and for these errors onFinish is not
        // called.
        if (view != null && getErrorMessageRes(response.getWhat()) != -1) {
            view.showMessage(getErrorMessageRes(response.getWhat()));
        }
    }
}

private ResponseCallback asCallback() {
    return this;
}

}
