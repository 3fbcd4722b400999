/*
 * Loads pages for a list view: it builds a request bean that marks the newest or oldest shown
 * item, sends it on a background thread and, when the reply arrives, checks it, caches it and
 * passes cache keys to the view. A busy flag drops new loads until the reply is handled. For
 * protocols 2 and 5, an item with npid 0 is taken out of the list and shown on its own as a
 * headline.
 */
package com.zalvilor.news.presenter;

import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.CacheKeyProvider;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.NullCacheKeyProvider;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.UpdateHistory;
import com.zalvilor.news.bean.UserComment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.ProtocolCodec;
import com.zalvilor.news.view.DataView;
import com.zalvilor.news.view.UpdateTimer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 作如下的准备工作:
 * <br>1. 每次加载数据时根据最新/最旧item构建请求并交给DataProvider.
 * <br>2. 缓存返回的数据.
 * <br>3. 将结果派发给视图.
 */
public class DataLoadPresenter extends BasePresenter implements ResponseCallback {
private DataView view;
/**
 * Set when a load starts and cleared on each return path of onResponse; while it is set, loadData
 * does nothing.
 */
private UpdateTimer busyGuard;
/**
 * Assigned from the same getInstance call the base constructor makes; this class reads this field.
 */
private DataProvider dataProvider;
private Logger logger = Logger.withTag("app_time");
/**
 * Reset at the start of each load; onResponse subtracts it to log how long the round trip took.
 */
private long startTime = System.currentTimeMillis();

public DataLoadPresenter(DataView view) {
    super(view.getContext());
    this.view = view;
    busyGuard = new UpdateTimer(view);
    dataProvider = DataProvider.getInstance(view.getContext());
}


/**
 * 本方法负责加载数据; 正在加载时忽略新的请求.
 *
 * @param mode 1为较新的数据, 2为较久的数据
 */
public void loadData(final byte mode) {
    if (!busyGuard.isUpdating()) {
        busyGuard.setUpdating(true);
        view.onStart(mode);
        // Building the bean looks up the cache, and the request is sent from here, off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startTime = System.currentTimeMillis();
                logger.verbose(view.getTitle() + " 向数据源发起请求 -> " + startTime);
                CacheKeyProvider bean = buildRequestBean(mode);
                dataProvider.loadData(asCallback(), bean,
                        ProtocolCodec.toProtocolCode(view.getViewId()),
                        mode, (byte) 0, view.getViewId(),
                        view.getTitle());
            }
        }).start();
    }
}


/**
 * 构建一个继承{@link CacheKeyProvider}的数据类,
 * 将其作为参数传递给dataProvider,
 * 在bean的缓存键值里指明较新/较旧的数据边界.
 *
 * @param mode 数据加载模式, 1为较新的数据, 其它为较旧的数据.
 * @return 返回继承{@link CacheKeyProvider}的数据类,具体的类型因ViewId而异.
 */
private CacheKeyProvider buildRequestBean(int mode) {
    // Mode 1 takes the key of item 0 (the newest shown); any other mode takes the last item. With
    // 20 items, mode 2 reads index 19.
    String cacheKey = view.getItemKey(mode == 1 ?
            0 : (view.getItemCount() - 1));
    CacheKeyProvider bean;
    // Ids 1 to 1024 in powers of two, plus 8192, copy the cached boundary News and tag it with the
    // view id as ntid.
    switch (view.getViewId()) {
        case 1:
        case 2:
        case 4:
        case 8:
        case 16:
        case 32:
        case 64:
        case 128:
        case 256:
        case 512:
        case 1024:
        case 8192:
            News news = new News(dataProvider.findNews(cacheKey));
            news.setNtid(view.getViewId());
            bean = news;
            break;
        case 3:
            UserComment comment = dataProvider.findUserComment(cacheKey);
            // A cached comment is copied before setUser, so the cached object is not changed; when
            // none is found, an empty one is used.
            if (comment != null) {
                comment = new UserComment(comment);
            } else {
                comment = new UserComment();
            }
            comment.setUser(dataProvider.getCurrentUser());
            bean = comment;
            break;
        case 65:
            Comment boundaryComment = new Comment();
            boundaryComment.setNcid(cacheKey);
            // Assumes the selected item is a News; its nid names the news whose comments are
            // paged.
            boundaryComment.setCriticsid(((News) view.getSelectedItem()).getNid());
            bean = boundaryComment;
            break;
        case 129:
            News recommend = new News();
            recommend.setNid(cacheKey);
            // The selected news's nid goes into ngroup, and cacheKey marks the boundary
            // recommendation.
            recommend.setNgroup(((News) view.getSelectedItem()).getNid());
            bean = recommend;
            break;
        case 17:
            bean = new UpdateHistory();
            break;
        case 5:
        case 9:
        default:
            // These ids send a bean that has no boundary.
            bean = new NullCacheKeyProvider();
            break;
    }
    return bean;
}


/**
 * 实现{@link ResponseCallback}，在收到数据时将其与视图绑定,
 * 在视图显示之前发送数据写缓存命令来完成写数据操作.
 *
 * @param response 服务器应答参数.
 */
@Override
public void onResponse(Response response) {

    logger.verbose(view.getTitle() + " 数据源返回数据,用时 -> "
            + (System.currentTimeMillis() - startTime));
    // Receives args1, the mode of the reply, before any check, so the view's loading state ends
    // even on failure.
    view.onFinish(response.getArgs1());
    int what = response.getWhat();
    if (what == 10000) {
        byte protocol = response.getProtocol();
        // A reply whose protocol differs from the view's code is reported as incompatible (10008),
        // and the next load may start.
        if (protocol != ProtocolCodec.toProtocolCode(view.getViewId())) {//协议号标识的数据与ViewId不匹配,加载失败
            view.showMessage(getErrorMessageRes(10008));
            busyGuard.setUpdating(false);
            return;
        }
        // Assumes a successful reply always carries a list of CacheKeyProvider.
        ArrayList<CacheKeyProvider> dataList = (ArrayList<CacheKeyProvider>) response.getObj();

        // 将npid为0的新闻从列表中移除并单独显示
        if (protocol == 2
                || protocol == 5) {
            News importantNews = null;
            Iterator<CacheKeyProvider> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                News item = (News) iterator.next();
                if (item.getNpid() == 0) {
                    iterator.remove();
                    importantNews = item;
                }
            }
            if (importantNews != null) {
                // Replies with source 2 are never written back to the cache, here or below.
                if (response.getSource() != 2) {
                    dataProvider.cacheHeadline(importantNews);
                }
                ArrayList<String> cacheKey = new ArrayList<>();
                cacheKey.add(importantNews.getCacheKey());
                view.setItem(cacheKey);
            }
        }

        // Empty or null lists skip view.onResponse, so the view is not updated.
        if (dataList != null && dataList.size() > 0) {
            ArrayList<String> cacheKeys = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                cacheKeys.add(dataList.get(i).getCacheKey());
            }
            // The view receives cache keys instead of objects, in the same order as the list.
            response.setObj(cacheKeys);
            // 将记录写入缓存
            if (response.getSource() != 2) {
                // args1 1 prepends as newer data and 2 appends as older data; any other value is
                // not cached.
                switch (response.getArgs1()) {
                    case 1:
                        dataProvider.cacheNewer(dataList, view.getTitle());
                        break;
                    case 2:
                        dataProvider.cacheOlder(dataList, view.getTitle());
                        break;
                }
            }
            view.onResponse(response);
        }
    } else if (what != 10022) {
        int errorRes = getErrorMessageRes(what);
        if (errorRes != -1) {
            view.showMessage(errorRes);
        }
    }
    busyGuard.setUpdating(false);
}


public ResponseCallback asCallback() {
    return this;
}
}
