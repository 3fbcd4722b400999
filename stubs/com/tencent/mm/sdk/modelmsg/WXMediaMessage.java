// Stand-in for the WeChat SDK's WXMediaMessage, which no package registry serves: the message a
// WeChat share sends (title, description and the web page).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    /**
     * Typed WXWebpageObject here; the WeChat SDK types mediaObject as WXMediaMessage.IMediaObject.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
