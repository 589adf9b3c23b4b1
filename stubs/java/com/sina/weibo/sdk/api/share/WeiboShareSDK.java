/*
 * Stand-in for the old Weibo SDK's WeiboShareSDK and the share API it makes (Weibo share, not
 * served by any registry). Weibo counts as not installed: registering answers false, a share is
 * not sent (its web sign-in is cancelled: the listener's onCancel), and as nothing is ever sent no
 * answer of Weibo arrives for handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                listener.onCancel();
                return false;
            }
        };
    }
}
