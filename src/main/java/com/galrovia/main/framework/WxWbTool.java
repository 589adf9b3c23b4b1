/*
 * Helpers for sharing to WeChat and Weibo through their SDKs. The WeChat path checks that the
 * client is installed and supports the API, then sends a webpage message with a thumbnail to a
 * chat or to Moments. The Weibo path packs text and an image into a multi-message and sends it
 * with the stored OAuth token. It saves a fresh token from the auth callback for later shares.
 */
package com.galrovia.main.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.galrovia.main.R;
import com.galrovia.main.utils.AccessTokenKeeper;
import com.galrovia.main.utils.LogUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxWbTool {
	public static boolean isWXAppInstalledAndSupported(Context context) {
		boolean isInstalled = false;
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		// Both checks must pass, so an installed client too old for the API counts as unavailable
		// and the user is told to install it.
		isInstalled = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
		if (!isInstalled) {
			Toast.makeText(context, R.string.install_weixin, Toast.LENGTH_SHORT)
					.show();
		}

		return isInstalled;
	}

	public static boolean isWXAppInstalledAndSupportedNoToast(Context context) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
	}

	public static void shareWx(byte[] imageBytes, Context mContext,
			boolean isToCircles, String title, String content, String url) {
		// Titles over 100 characters are cut to their first 100, so a 130-character title loses
		// its last 30; content is sent as given.
		if (title.length() > 100) {
			title = title.substring(0, 100);
		}
		
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WX_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = imageBytes;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction ids are the type followed by the current millis; for example, type "webpage"
		// at 12345 ms gives "webpage12345".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true posts to the timeline (Moments), false to a one-to-one chat session.
		req.scene = isToCircles ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static void shareWb(Bitmap bitmap,
			final Activity ctx, IWeiboShareAPI mWeiboShareAPI, String title,
			String url) {
		 // 微博分享的文字与图片
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The title and URL are joined by one space, and unlike shareWx the title is not truncated
        // here.
        textObject.text = title+" "+url;
        
        weiboMessage.textObject = textObject;

        // 获取缩略图资源（参数中bitmap为Bitmap）

        weiboMessage.imageObject = getImageObj(ctx,bitmap);

        // 用request封装需要分享的数据
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        String REDIRECT_URL="http://www.weibo.com";
        String SCOPE =
    			"email,direct_messages_read,direct_messages_write,"
    	                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
    	                + "follow_app_official_microblog,"
    	                + "invitation_write";
        AuthInfo authInfo = new AuthInfo(ctx, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        // Starts empty so sendRequest still gets a string when no token has been stored.
        String token = "";
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ctx
				.getApplicationContext());
		if (accessToken != null) {
			token = accessToken.getToken();
		}

        mWeiboShareAPI.sendRequest(ctx, request, authInfo, token, new WeiboAuthListener() {

            // Errors and cancellation are ignored, so only onComplete gives the user any feedback.
            @Override
            public void onWeiboException( WeiboException arg0 ) {
            }

            @Override
            public void onComplete( Bundle bundle ) {
            	LogUtils.d("devwbshare");
            	// Stores a valid token from the callback bundle so later shares can reuse it.
            	Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				if (newToken.isSessionValid())
					AccessTokenKeeper.writeAccessToken(ctx
							.getApplicationContext(), newToken);
				// Success is shown twice: a plain text toast (duration 0, the short length), then
				// the image toast from CmNotification.
				Toast.makeText(ctx.getApplicationContext(),
						"onAuthorizeComplete", 0)
						.show();
				CmNotification.showMyToast(R.drawable.share_success);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Wraps the bitmap as the image part of the Weibo message.
     */
    private static ImageObject getImageObj(Activity ctx, Bitmap bitmap) {
    	 ImageObject imageObject = new ImageObject();

        imageObject.setImageObject(bitmap);

        return imageObject;
    }
}
