/*
 * Shows progress as one system notification, always posted under a fixed tag and id, so each
 * update replaces the last and onFinish removes it. onStart sets a step of about a thousandth of
 * the total; setProgress starts the notification if needed and then reposts only when the count
 * enters a new step, keeping updates to roughly a thousand per run.
 */
package com.zalvilor.news.view.custom;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalvilor.news.R;
import com.zalvilor.news.view.Cancellable;
import com.zalvilor.news.view.ProgressTarget;

/**
 * shows a notification with text content and a ProgressBar indicator
 * this class deals with only one notification
 */
public class NotificationProgressView implements ProgressTarget{
    private final int notificationId = 20150914;
    private final String notificationTag = "ddq";
    private NotificationCompat.Builder builder;
    private Context context;
    private int lastReported;
    private int stepSize;
    private boolean started = false;
    private Cancellable cancelListener;

    public NotificationProgressView(Context context,CharSequence title,CharSequence content){
        this.lastReported = 0;
        this.context = context;
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content);
    }

    @Override
    public void onStart(int total) {
        // at least 1 so that small or unknown totals do not divide by zero
        stepSize = Math.max(1, (int)Math.floor(total / 1000));
        // The bar starts at 0 of 1000; later updates use the real total as the maximum.
        builder.setProgress(1000, 0, false);
        NotificationManagerCompat.from(context).notify(notificationTag,notificationId, builder.build());
        started = true;
    }

    @Override
    public void setProgress(int current, int total) {
        if (!started) onStart(total);

        // With total 250000 the step is 250: current 1024 posts (4 > 0) and then 1100 does not (4
        // = 4).
        if (Math.floor(lastReported / stepSize) < Math.floor(current / stepSize)) {
            lastReported = current;
            builder.setProgress(total, current, false);
            NotificationManagerCompat.from(context).notify(notificationTag, notificationId, builder.build());
        }
    }

    @Override
    public void onFinish(int responseCode) {
        NotificationManagerCompat.from(context).cancel(notificationTag,notificationId);
    }

    @Override
    public void setCancelListener(Cancellable cancelListener) {
        this.cancelListener = cancelListener;
    }
}
