// Stand-in for the WeChat SDK's WXAPIFactory, which no package registry serves.
// Its IWXAPI checks whether the WeChat app (package com.tencent.mm) is installed and hands a share
// to it as an ACTION_SEND intent; when WeChat is not installed or no app id is registered,
// sendReq answers false.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here; in the WeChat SDK, checkSignature makes it
        // verify the WeChat app's signature.
        return new WeChatApi(context);
    }

    private static class WeChatApi implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        WeChatApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled()) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            registeredAppId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (registeredAppId == null || !isWXAppInstalled()) {
                return false;
            }
            // The WeChat SDK does not hand a share to WeChat as a plain-text ACTION_SEND intent;
            // this stub does.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, req.message.title);
            intent.putExtra(Intent.EXTRA_TEXT, req.message.description + " "
                    + req.message.mediaObject.webpageUrl);
            intent.putExtra("appId", registeredAppId);
            intent.putExtra("transaction", req.transaction);
            intent.putExtra("scene", req.scene);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }
    }
}
