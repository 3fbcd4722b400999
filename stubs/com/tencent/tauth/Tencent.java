// Stand-in for the QQ SDK's Tencent entry class, which no package registry serves.
// A share is handed to the QQ app (package com.tencent.mobileqq) as an ACTION_SEND intent
// started for a result; its result comes back through onActivityResultData. When QQ is not
// installed the listener gets onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_SHARE_TO_QQ = 0x5101;
    private static final int REQUEST_SHARE_TO_QZONE = 0x5102;
    private static final int ERROR_NOT_INSTALLED = -1;
    private static final int ERROR_START_FAILED = -2;

    private final String appId;
    private Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void releaseResource() {
        context = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_SHARE_TO_QQ);
    }

    /**
     * Here a Qzone share gets the same intent as a QQ share, told apart only by the request code;
     * the QQ SDK opens a separate Qzone share.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_SHARE_TO_QZONE);
    }

    /**
     * Passes the QQ app's answer to a share request on to the listener.
     * @return true when the request code is one of this SDK's share requests.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_SHARE_TO_QQ && requestCode != REQUEST_SHARE_TO_QZONE) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(data == null ? null : data.getExtras());
            } else {
                listener.onCancel();
            }
        }
        return true;
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            report(listener, ERROR_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtras(params);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("targetUrl"));
        intent.putExtra("appId", appId);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            report(listener, ERROR_START_FAILED, "QQ cannot take the share", e.getMessage());
        }
    }

    private static void report(IUiListener listener, int code, String message, String detail) {
        if (listener != null) {
            listener.onError(new UiError(code, message, detail));
        }
    }
}
