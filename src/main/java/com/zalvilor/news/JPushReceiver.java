/*
 * Turns incoming push messages about news into system notifications. onReceive parses the push
 * extras; for a news message that is not marked debug, while notifications are enabled in
 * settings, it starts a thread running NewsFetcher. NewsFetcher takes the article from the local
 * store or asks the server client for it. Both routes end in onResponse, which saves articles
 * marked source 1 and posts a NotificationPoster to the main thread. The poster builds a
 * notification that opens NewsDetailActivity with the article id.
 */
package com.zalvilor.news;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.zalvilor.news.bean.JPushExtra;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.util.Logger;

public class JPushReceiver extends BroadcastReceiver implements ResponseCallback {

    private Logger logger = Logger.withTag("receiver");
    private NotificationManager notificationManager;
    /**
     * Static and incremented on each post, so every notification from this process gets its own id
     * and none replaces an earlier one.
     */
    private static int notificationId = 1;
    private Context appContext;
    /**
     * Bound to the main looper, so runnables posted from the fetch thread or from a client
     * callback run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.verbose("action -> " + intent.getAction());
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            String extrasString = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
            Gson gson = new Gson();
            JPushExtra extra = gson.fromJson(extrasString, JPushExtra.class);
            String contentType = intent.getExtras().getString(JPushInterface.EXTRA_CONTENT_TYPE);
            // Kept so that onResponse, which may run after onReceive has returned, still has a
            // context; the application context is used because it outlives the broadcast.
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Log.d("push", String.valueOf(extrasString));
            // contentType is checked first, so the parsed extras are only read for news messages;
            // the notification setting counts as on when it was never saved.
            if ("news".equals(contentType) && !extra.isDebug() && preferences.getBoolean(context.getString(R.string.preference_keys_notification_mode), true)) {
                new Thread(new NewsFetcher(context, extra.getNid())).start();
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        // Responses with any other protocol or what value produce no notification.
        if (response.getProtocol() == 39 && response.getWhat() == 10000) {
            News news = (News) response.getObj();
            if (response.getSource() == 1) {
                DataProvider.getInstance(appContext).saveNews(news);
            }
            mainHandler.post(new NotificationPoster(news, appContext));
        }
    }

    private ResponseCallback getListener() {
        return this;
    }

    private int getNotificationIcon() {
        return DeviceUtil.prefersWhiteIcon() ? R.mipmap.ic_launcher_white : R.mipmap.ic_launcher;
    }

    private class NewsFetcher implements Runnable {

        private String nid;
        private Context context;

        public NewsFetcher(Context context, String nid) {
            this.context = context;
            this.nid = nid;
        }

        @Override
        public void run() {
            DataProvider provider = DataProvider.getInstance(context);
            News news = provider.findNews(nid);
            if (news != null) {
                // The locally found article is wrapped with source 2, so onResponse posts it
                // without saving it again.
                Response response = new Response(10000, (byte) 39, 0, 0, news, 2);
                getListener().onResponse(response);
            } else {
                // getListener passes this receiver as the callback for the server's reply.
                provider.getClient().deliver((byte) 39, (byte) 0, (byte) 0, nid, getListener());
            }
        }
    }

    private class NotificationPoster implements Runnable {

        private News news;
        private Context context;

        public NotificationPoster(News news, Context context) {
            this.news = news;
            this.context = context;
        }


        @Override
        public void run() {
            logger.verbose("show notification");
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            Intent intent = new Intent(context, NewsDetailActivity.class);
            // The timestamped action makes each Intent distinct, because PendingIntent matches
            // Intents by action and ignores extras; with a fixed action, request code 0 would
            // return one shared one-shot PendingIntent for every article.
            intent.setAction("news.notification->" + System.currentTimeMillis());
            intent.putExtra("data", news.getNid());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            // Vibration and lights come from the defaults, with a custom light color that blinks
            // one second on and one second off; when the article has no content the title also
            // serves as the text, and otherwise the content is rendered from HTML.
            notificationBuilder.setSmallIcon(getNotificationIcon()) //设置小图标
                            .setLargeIcon(icon) // 设置大图标
                            .setAutoCancel(true) //设置点击通知自动消失
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                            .setLights(Color.argb(0xff, 200, 5, 26), 1000, 1000)//设置指示灯的颜色，后两个参数为亮灯及暗灯的ms设置
                            .setColor(Color.argb(0xff, 200, 5, 26))
                            .setContentTitle(news.getNtitle()) //设置标题
                            .setCategory("recommendation")
                            .setContentText(news.getNcontent() == null ? news.getNtitle() : Html.fromHtml(news.getNcontent())) //设置内容
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentIntent(pendingIntent); //设置点击意图
            notificationManager.notify(notificationId++, notificationBuilder.build());
        }
    }
}
