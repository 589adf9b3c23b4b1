/*
 * Stand-in for the old Weibo SDK's UsersAPI (Weibo's user profile service, not served by any
 * registry). The service can't be reached from here: show answers onWeiboException.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo user service not available"));
    }
}
