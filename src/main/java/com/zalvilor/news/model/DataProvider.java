/*
 * Answers the app's data requests from memory where it can and passes the rest to the server
 * client, so callers always get a Response through their callback. A list page goes through
 * loadData and findCached: the cached slice goes to the callback, the boundary in the caller's
 * bean is moved past that slice, and the request is then delivered. Pages from the server come
 * back in through cacheNewer or cacheOlder, which fill the id maps and the per-title order lists
 * together. Many methods are thin aliases of one another. Methods that take the lock hold it only
 * for field and map work, never while a client or callback runs.
 */
package com.zalvilor.news.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvilor.news.NewsApplication;
import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.CacheKeyProvider;
import com.zalvilor.news.bean.Comment;
import com.zalvilor.news.bean.Count;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.bean.UserComment;
import com.zalvilor.news.net.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's one source of data: the session of the logged-in user, the template of the statistics
 * records, an in-memory cache of news and comments, and the requests to the news server over the
 * client that NewsApplication holds. Callers use it from the UI thread, from worker threads and
 * from the client's network thread, so the shared state is guarded by this object.
 * <br>The saved credentials are not kept here: AccountPresenter keeps them in the preferences, and
 * every connect logs in with them again, which sets the current user.
 */
public class DataProvider {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataProvider instance;

    /**
     * This is an application context; getClient casts it to NewsApplication, so the app's
     * Application class must be NewsApplication.
     */
    private final Context context;
    /**
     * Null means logged out. isLoggedIn, hasAccount and sendCollectionRequest read this field, and
     * logout clears only this field, leaving the caches filled.
     */
    private User currentUser;
    /**
     * Built once by getStatistics and returned as the same object each time, so setting fields on
     * it directly changes the template for every later record.
     */
    private Count statistics;
    /**
     * saveNews keys this map by getNid and cacheList by getCacheKey; a later item with the same
     * key replaces the earlier one.
     */
    private final HashMap<String, News> news = new HashMap<>();
    private final HashMap<String, Comment> comments = new HashMap<>();
    private final HashMap<String, UserComment> userComments = new HashMap<>();
    /**
     * The items of each list, under the list view's title, in the order the view shows them: a
     * newer page goes in front, an older one at the end.
     */
    private final HashMap<String, ArrayList<CacheKeyProvider>> lists = new HashMap<>();
    /**
     * The Requester keeps no client of its own; each send looks it up through getClient.
     */
    private final Requester requester = new Requester();

    /**
     * Stands in for the client until CoreService has created it, and answers every request as the
     * client does while it has no connection: with the state 10005 and no data.
     */
    private static final ResultListener OFFLINE = new ResultListener() {
        @Override
        public void deliver(byte protocol, byte args1, byte args2, Object obj, ResponseCallback callback) {
            // The callback runs at once on the caller's thread, with source 1 as a server answer
            // has, so callers need no separate offline path.
            callback.onResponse(new Response(10005, protocol, args1, args2, null, 1));
        }
    };

    private DataProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The provider is made with the first context given; later calls, null included, return it.
     */
    public static synchronized DataProvider getInstance(Context context) {
        // The first call must pass a real context, because the constructor calls
        // getApplicationContext on it.
        if (instance == null) {
            instance = new DataProvider(context);
        }
        return instance;
    }

    // ---- session ----

    public synchronized boolean isLoggedIn() {
        return currentUser != null;
    }

    public boolean hasAccount() {
        return isLoggedIn();
    }

    /**
     * The user the server accepted at the last login, or null.
     */
    public synchronized User getCurrentUser() {
        return currentUser;
    }

    public User getUser() {
        return getCurrentUser();
    }

    public synchronized void setCurrentUser(User user) {
        // The object itself is stored, so later changes to it are seen through getCurrentUser.
        currentUser = user;
    }

    public synchronized void logout() {
        currentUser = null;
    }

    // ---- statistics ----

    /**
     * The template of the statistics records, holding the device id. Apps cannot read the IMEI on
     * current Android, so the Android id stands for it.
     */
    public synchronized Count getStatistics() {
        if (statistics == null) {
            statistics = new Count();
            statistics.setImei(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }
        return statistics;
    }

    public Count getCount() {
        return getStatistics();
    }

    // ---- cache ----

    /**
     * The cached news with this id, or null.
     */
    public synchronized News getNews(String nid) {
        return news.get(nid);
    }

    public News findNews(String nid) {
        return getNews(nid);
    }

    public synchronized void saveNews(News item) {
        news.put(item.getNid(), item);
    }

    public void cacheNews(News item) {
        saveNews(item);
    }

    public void cacheHeadline(News item) {
        saveNews(item);
    }

    public void setCurrentNews(News item) {
        saveNews(item);
    }

    public synchronized Comment getComment(String ncid) {
        return comments.get(ncid);
    }

    public synchronized UserComment getUserComment(String ncid) {
        return userComments.get(ncid);
    }

    public UserComment findUserComment(String ncid) {
        return getUserComment(ncid);
    }

    /**
     * The user's own comments that are cached.
     */
    public synchronized Object getCommentData() {
        // A fresh list is returned, so callers can iterate it while other threads add to the map;
        // its order is that of the HashMap values and carries no meaning.
        return new ArrayList<>(userComments.values());
    }

    /**
     * Sets the comment count of the cached news, if it is cached.
     */
    public synchronized void updateCommentCount(String nid, int count) {
        News item = news.get(nid);
        if (item != null) {
            // The cached object itself is changed, so any screen holding the same News sees the
            // new count.
            item.setSubItems(count);
        }
    }

    /**
     * The server has reordered its lists, so the cached orders are dropped; the items stay.
     */
    public synchronized void onOrderChanged() {
        // The item maps are kept, so requestData and getNews still find their items; findCached
        // finds nothing until cacheNewer or cacheOlder rebuild a list.
        lists.clear();
    }

    public void cacheNewer(ArrayList<CacheKeyProvider> items, String title) {
        cacheList(items, title, true);
    }

    public void cacheOlder(ArrayList<CacheKeyProvider> items, String title) {
        cacheList(items, title, false);
    }

    private synchronized void cacheList(ArrayList<CacheKeyProvider> items, String title, boolean newer) {
        // An empty page still creates an empty list under the title.
        ArrayList<CacheKeyProvider> list = lists.get(title);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(title, list);
        }
        for (CacheKeyProvider item : items) {
            // UserComment is tested before Comment, so an item that is both goes only to
            // userComments.
            if (item instanceof News) {
                news.put(item.getCacheKey(), (News) item);
            } else if (item instanceof UserComment) {
                userComments.put(item.getCacheKey(), (UserComment) item);
            } else if (item instanceof Comment) {
                comments.put(item.getCacheKey(), (Comment) item);
            }
            // An item already listed moves to its new place.
            int index = indexOf(list, item.getCacheKey());
            if (index != -1) {
                list.remove(index);
            }
        }
        // Example: list [A, B, C] and a newer page [C, D]. C is removed first, giving [A, B], then
        // the page goes in front: [C, D, A, B]. As an older page the result would be [A, B, C, D].
        if (newer) {
            list.addAll(0, items);
        } else {
            list.addAll(items);
        }
    }

    /**
     * The cached items of a list beyond the boundary that bean names: in mode 1 those in front of
     * it, else those after it; the whole list when the boundary is null (an empty view). Nothing
     * when the boundary is not in the list, or the bean's boundary cannot be moved on (loadData).
     */
    private synchronized ArrayList<CacheKeyProvider> findCached(CacheKeyProvider bean, byte mode, String title) {
        ArrayList<CacheKeyProvider> result = new ArrayList<>();
        ArrayList<CacheKeyProvider> list = lists.get(title);
        // Any other bean type gets an empty result, which sends loadData straight to the server.
        if (list != null && (bean instanceof News || bean instanceof Comment)) {
            String key = bean.getCacheKey();
            if (key == null) {
                result.addAll(list);
            } else {
                int index = indexOf(list, key);
                if (index != -1) {
                    // Example: list [A, B, C, D] with boundary C; mode 1 gives [A, B] and any
                    // other mode gives [D]. The subList is copied, so the result is not tied to
                    // the cached list.
                    if (mode == 1) {
                        result.addAll(list.subList(0, index));
                    } else {
                        result.addAll(list.subList(index + 1, list.size()));
                    }
                }
            }
        }
        return result;
    }

    private static int indexOf(ArrayList<CacheKeyProvider> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null key matches an item whose key
            // is null.
            if (TextUtils.equals(list.get(i).getCacheKey(), key)) {
                return i;
            }
        }
        return -1;
    }

    // ---- requests ----

    /**
     * The NettyClient that CoreService created and registered with NewsApplication.
     */
    public ResultListener getClient() {
        // The client is looked up on every call, so a client registered after this provider was
        // built is used at once.
        ResultListener client = ((NewsApplication) context).getClient();
        return client != null ? client : OFFLINE;
    }

    public ResultListener getResultListener() {
        return getClient();
    }

    public Requester getRequester() {
        return requester;
    }

    public Requester getConnection() {
        return requester;
    }

    public Requester getDataLoader() {
        return requester;
    }

    /**
     * Loads a page of a list view. The cached items beyond the boundary that bean names are
     * answered first, with source 2; then the server is asked, and answers with source 1, for
     * what lies beyond the last of them, so that the two answers do not overlap. Only News and
     * Comment boundaries (ids) can be moved on that way; the other lists come from the server
     * alone, and so does the collection (15), which loses the news the user removes.
     *
     * @param mode 1 for newer items, 2 for older ones; sent as pa1 and echoed as args1
     * @param title the view's title, under which its list is cached
     */
    public void loadData(ResponseCallback callback, CacheKeyProvider bean, byte protocol,
                         byte mode, byte pa2, int viewId, String title) {
        ArrayList<CacheKeyProvider> cached = protocol == 15 ? new ArrayList<CacheKeyProvider>()
                : findCached(bean, mode, title);
        if (cached.size() > 0) {
            callback.onResponse(new Response(10000, protocol, mode, 1, cached, 2));
            // Mode 1 takes the first cached item, the newest, and mode 2 takes the last, the
            // oldest. With cached [A, B] in mode 1, the bean's id becomes A and the server is
            // asked for what is newer than A.
            String boundary = cached.get(mode == 1 ? 0 : cached.size() - 1).getCacheKey();
            // The caller's bean is changed in place; findCached returns items only for a News or
            // Comment bean, so the else branch always sees a Comment.
            if (bean instanceof News) {
                ((News) bean).setNid(boundary);
            } else {
                ((Comment) bean).setNcid(boundary);
            }
        }
        // The request is sent whether or not the cache answered, so one loadData call can bring
        // two responses to the same callback.
        getClient().deliver(protocol, mode, pa2, bean, callback);
    }

    /**
     * Asks for the news of one day (protocol 4, the paper): the date, yyyyMMdd, is the nrtime of
     * the one News sent.
     */
    public void requestNews(ResponseCallback callback, byte protocol, String date) {
        // A new News is made on each call and carries only the date.
        News day = new News();
        day.setNrtime(date);
        getClient().deliver(protocol, (byte) 0, (byte) 0, day, callback);
    }

    /**
     * One news by id (protocol 33): from the cache when it is there (source 2), else from the
     * server.
     */
    public void requestData(String nid, ResponseCallback callback) {
        News cached = findNews(nid);
        if (cached != null) {
            // This answer comes on the caller's thread, with no server call.
            callback.onResponse(new Response(10000, (byte) 33, 0, 0, cached, 2));
        } else {
            // The id is sent as a plain String, not inside a News.
            getClient().deliver((byte) 33, (byte) 0, (byte) 0, nid, callback);
        }
    }

    /**
     * A request about the logged-in user's collection (protocol 15; pa1 1 add, 3 remove, 4 is it
     * collected) with the news id as text; the server knows the user from the login on this
     * connection. Nothing is sent when nobody is logged in.
     *
     * @return R.string.client_need_to_login when nobody is logged in, else -1 (no message)
     */
    public int sendCollectionRequest(String nid, ResponseCallback callback, byte pa1) {
        if (!isLoggedIn()) {
            return R.string.client_need_to_login;
        }
        getClient().deliver((byte) 15, pa1, (byte) 0, nid, callback);
        return -1;
    }

    /**
     * Protocol 16, e.g. pa1 1 posts the comment.
     */
    public void sendComment(byte pa1, Comment comment, ResponseCallback callback) {
        getClient().deliver((byte) 16, pa1, (byte) 0, comment, callback);
    }

    /**
     * Protocol 18: pa1 1 the avatar, 2 the nickname.
     */
    public void reviseUser(User user, byte pa1, ResponseCallback callback) {
        getClient().deliver((byte) 18, pa1, (byte) 0, user, callback);
    }

    /**
     * Protocol 12 (register) or 13 (login) with the user's account and hashed password.
     */
    public void requestAccount(byte protocol, User user, ResponseCallback callback) {
        getClient().deliver(protocol, (byte) 0, (byte) 0, user, callback);
    }

    /**
     * Protocol 11: an SMS code to phoneNumber; pa1 1 for registering, 2 for a password reset.
     */
    public void requestIdentifyCode(String phoneNumber, byte pa1, ResponseCallback callback) {
        getClient().deliver((byte) 11, pa1, (byte) 0, phoneNumber, callback);
    }

    /**
     * Sends a request over the client. getRequester, getConnection and getDataLoader hand out this
     * one object; send, sendRequest and request are the same call.
     */
    public class Requester {
        public void send(byte protocol, byte pa1, byte pa2, Object obj, ResponseCallback callback) {
            // Each send looks up the client again, so it behaves the same whether the real client
            // or OFFLINE answers.
            getClient().deliver(protocol, pa1, pa2, obj, callback);
        }

        public void sendRequest(byte protocol, byte pa1, byte pa2, Object obj, ResponseCallback callback) {
            send(protocol, pa1, pa2, obj, callback);
        }

        public void request(byte protocol, byte pa1, byte pa2, Object obj, ResponseCallback callback) {
            send(protocol, pa1, pa2, obj, callback);
        }
    }
}
