// Stand-in for the WeChat SDK's SendMessageToWX, which no package registry serves: its Req is the
// share request given to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        /**
         * This stub has no scene constants, unlike the WeChat SDK's Req, which defines them
         * (WXSceneSession and others).
         */
        public int scene;
    }
}
