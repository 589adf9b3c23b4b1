/*
 * Stand-in for the old Weibo SDK's WeiboShareSDK and the share API it makes (Weibo share, not
 * served by any registry). Registering succeeds; a share is sent: the request is kept in
 * {@link #sent} and Weibo's answer (errCode 0) goes to the app's share callback, the activity that
 * shared when it is an IWeiboHandler.Response. No answer comes by intent for handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    /** The last share sent to Weibo, for a run to read what was shared. */
    public static SendMultiMessageToWeiboRequest sent;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                sent = request;
                if (activity instanceof IWeiboHandler.Response) {
                    ((IWeiboHandler.Response) activity).onResponse(new BaseResponse());
                }
                return true;
            }
        };
    }
}
