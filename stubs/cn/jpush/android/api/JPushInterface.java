// Stand-in for the JPush client SDK's JPushInterface, which no package registry serves.
// There is no push service here: a push message reaches the app as the ACTION_MESSAGE_RECEIVED
// broadcast (extras EXTRA_EXTRA and EXTRA_CONTENT_TYPE), sent by whatever stands in for the
// push server.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    /**
     * Here init only logs, and only in debug mode; the JPush SDK's init starts its push service
     * for the app.
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "onResume " + context);
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "onPause " + context);
        }
    }
}
