package com.zalvilor.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zalvilor.news.R;
import com.zalvilor.news.bean.News;
import com.zalvilor.news.bean.Resource;

import java.util.ArrayList;

/**
 * Utils that are used to make implement of share in this application more 
 * convenient.
 *
 */
public class ShareUtil {
	/**
	 * Create an API entrance for WeChat share.
	 * @param context The context of current object.
	 * @return Return an IWXAPI instance;
	 */
	public static IWXAPI createWeChatApi(Context context) {
		// The same app id string must be given to createWXAPI and registerApp.
		IWXAPI instance = WXAPIFactory.createWXAPI(
				context, "YOUR_WECHAT_APP_ID", true);
		instance.registerApp("YOUR_WECHAT_APP_ID");
		return instance;
	}
	
	public static Tencent createTencentApi(Context context) {
		return Tencent.createInstance(
				"YOUR_QQ_APP_ID", context.getApplicationContext());
	}
	
	/**
	 * Either argument may be null. Only the instances that were created are released.
	 */
	public static void releaseSdks(IWXAPI wechatApi, Tencent tencent) {
		if (null != wechatApi) {
			wechatApi.unregisterApp();
		}
		if (null != tencent) {
			tencent.releaseResource();
		}
	}
	
	/**
	 * Share to QQ friends with a news product.
	 * @param context The context of current object.
	 * @param news The news to share.
	 * @param listener The callback interface object, which is used to receive 
	 *        results from share behaviour, may be null.
	 * @param tencent The <code>Tencent</code> instance is used to perform all
	 *        share behaviour.
	 */
	public static void shareToQQ(Context context, News news, 
			IUiListener listener, Tencent tencent) {
		// context must be an Activity, since it is cast for the SDK call. Any other Context throws
		// ClassCastException.
		Bundle shareParam = new Bundle();
		shareParam.putInt("req_type", 1);
		shareParam.putString("title", 
				context.getString(R.string.app_name));
		shareParam.putString("summary", news.getNtitle());
		shareParam.putString("targetUrl", 
				buildShareUrl(news, context));
		if (hasValidImage(news)) {
			// QQ takes one image url as a string, and this sends the first image in the list.
			shareParam.putString("imageUrl", 
					news.getImages().get(0).getNrurl());
		}
		shareParam.putString("appName", 
				context.getString(R.string.app_name));
		tencent.shareToQQ((Activity)context, shareParam, listener);
	}
	
	/**
	 * Share to Qzone with a news product.
	 * @param context The context of current object.
	 * @param news The news to share.
	 * @param listener The callback interface object, which is used to receive 
	 *        results from share behaviour, may be null.
	 * @param tencent The <code>Tencent</code> instance is used to perform all
	 *        share behaviour.
	 */
	public static void shareToQzone(Context context, News news, 
			IUiListener listener, Tencent tencent) {
		Bundle shareParam = new Bundle();
		shareParam.putInt("req_type", 1);
		shareParam.putString("title", 
				context.getString(R.string.app_name));
		shareParam.putString("summary", news.getNtitle());
		shareParam.putString("targetUrl", 
				buildShareUrl(news, context));
		if (hasValidImage(news)) {
			// Qzone takes a list under "imageUrl", so every image url is sent, unlike the single
			// string for QQ.
			ArrayList<String> images = new ArrayList<>();
			for (Resource image : news.getImages()) {
				images.add(image.getNrurl());
			}
			shareParam.putStringArrayList("imageUrl", 
					images);
		}
		tencent.shareToQzone((Activity)context, shareParam, listener);
	}
	
	/**
	 * Share to WeChat friends or friend group with a news product.
	 * @param news The news to share.
	 * @param wechatApi An instance used to share message to WeChat.
	 * @param context The current context, used to read the application name
	 *        and to build the share url.
	 * @param shareDestination The scene type, whether to friends or friend 
	 *        group.
	 */
	public static void shareToWeChat(News news, IWXAPI wechatApi,
			Context context, int shareDestination) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareUrl(news, context);
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = context.getString(R.string.app_name);
		msg.description = news.getNtitle();
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The transaction is the current time in milliseconds, so two shares in the same
		// millisecond share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		// shareDestination is passed through as the scene, for example
		// SendMessageToWX.Req.WXSceneSession or WXSceneTimeline.
		req.scene = shareDestination;
		wechatApi.sendReq(req);
	}
	
	/**
	 * Build the url when user click the news product he shared. This url would be 
	 * sent to Tencent platform and WeChat platform. List of forwarding parameter
	 * just like this:http://ServerConfig.getHost():ServerConfig.getBackupPort()/?
	 * protocol=38&param1=3&param2=0
	 * &data=newsId&version=VersionCode*
	 * @param news The news which the user want to share.
	 * @param context The context of current object.
	 * @return The share url. 
	 */
	private static String buildShareUrl(News news, Context context) {
		// With nid 123 and versionCode 5, the query becomes
		// "?protocol=38&param1=3&param2=0&data=123&version=5". The nid is appended without URL
		// encoding.
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append("http://");
		sbUrl.append(ServerConfig.getHost());
		sbUrl.append(":");
		sbUrl.append(ServerConfig.getBackupPort());
		sbUrl.append("/?");
		sbUrl.append("protocol=");
		sbUrl.append(38);
		sbUrl.append("&param1=3");
		sbUrl.append("&param2=0");
		sbUrl.append("&data=");
		sbUrl.append(news.getNid());
		try {
			// If the package lookup fails, the "&version=" part is left out and the url is still
			// returned.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			sbUrl.append("&version=");
			sbUrl.append(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return sbUrl.toString();
	}
	
	/**
	 * Whether or not valid image(into array <code>images</code>) exists 
	 * in this news. Valid image means one whose url is accepted by
	 * {@code FileUtils.isImageFile}.
	 * @param news The news to check the condition in.
	 * @return Return <code>true</code> when above condition is satisfied and
	 *         return <code>false</code> otherwise.
	 */
	public static boolean hasValidImage(News news) {
		// A null or empty image list gives false. The scan stops at the first url that
		// FileUtils.isImageFile accepts.
		boolean result = false;
		if (null != news.getImages()) {
			if (news.getImages().size() > 0) {
				for (Resource res : news.getImages()) {
					String url = res.getNrurl();
					if (FileUtils.isImageFile(url)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
}
