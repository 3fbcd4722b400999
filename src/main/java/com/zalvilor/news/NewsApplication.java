/*
 * Sets up the process: the push service, crash reporting that shows a toast on a crash,
 * CoreService, and a cache folder for parsed PDFs. One application-wide receiver handles three
 * broadcasts. It removes itself on request, shows a notice that the account was signed in
 * elsewhere over the front activity, and relays network changes to local receivers. The
 * application also keeps a shared ResultListener for other components to set and read.
 */
package com.zalvilor.news;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.zalvilor.news.net.ResultListener;
import com.zalvilor.news.util.Logger;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formUri = "http://203.0.113.10:5984/acra-reports/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "crash_reporter",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        resToastText = R.string.crash_notify,
        mode = ReportingInteractionMode.TOAST
)
public class NewsApplication extends Application {

    private ResultListener client;
    /** The last screen resumed, which shows the app's notices while it is not destroyed. */
    private Activity frontActivity;

    public void setFrontActivity(Activity activity) {
        frontActivity = activity;
    }

    public ResultListener getClient() {
        return client;
    }

    public void setClient(ResultListener client) {
        this.client = client;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zalvilor.unregister.receiver")) {
                // After this, the relay stops, so local receivers no longer hear about network
                // changes.
                unregisterReceiver(this);
            } else if (action.equals("com.zalvilor.account_login_in_other_device")) {
                // The dialog needs a live activity window; with none, the notice is dropped.
                if (frontActivity != null && !frontActivity.isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(frontActivity);
                    builder.setTitle(R.string.logout_notification).setMessage(R.string.account_login_on_other_device).setPositiveButton(R.string.ok, null).show();
                }
            } else {
                // Only CONNECTIVITY_ACTION is left for this branch, and it is rebroadcast
                // unchanged to receivers registered with LocalBroadcastManager.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
        ACRA.init(this);
        JPushInterface.setDebugMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        // Starting the service here brings the server link up at launch; every later start only
        // connects again if the channel is not writable.
        startService(new Intent(this, CoreService.class));
        String parsedPdfPath = getCacheDir().getAbsolutePath() + File.separator + "pdf";
        Logger.debug(parsedPdfPath);
        File file = new File(parsedPdfPath);
        // mkdir creates only the last folder; the cache directory already exists, so one level is
        // enough.
        if (!file.exists()) {
            file.mkdir();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.zalvilor.unregister.receiver");
        filter.addAction("com.zalvilor.account_login_in_other_device");
        registerReceiver(broadcastReceiver, filter);
    }
}
