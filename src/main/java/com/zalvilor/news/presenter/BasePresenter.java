/*
 * Shared base for presenters: it obtains the DataProvider from a Context and maps what codes to
 * string resources.
 */
package com.zalvilor.news.presenter;

import android.content.Context;

import com.zalvilor.news.R;
import com.zalvilor.news.model.DataProvider;

public abstract class BasePresenter {

protected DataProvider dataProvider;

public BasePresenter(Context context) {
    // Subclasses call this from their constructors with their view's context.
    dataProvider = DataProvider.getInstance(context);
}

/**
 * @param errorCode 对应Response中what的值
 * @return 错误信息对应的资源ID, 如果没有对应资源返回-1.
 */
public int getErrorMessageRes(int errorCode) {
    // 10008 is the code DataLoadPresenter passes itself when a reply's protocol does not match the
    // view; codes not listed, such as 10003 or 10022, map to -1.
    switch (errorCode) {
        case 10001:
            return R.string.network_unavailable;
        case 10002:
            return R.string.operation_time_out;
        case 10005:
            return R.string.client_disconnect_from_server;
        case 10009:
            return R.string.network_2g_unable_to_download;
        case 10008:
            return R.string.incompatible_protocol;
        case 10006:
            return R.string.client_connecting_to_server;
        default:
            return -1;
    }
}

}
