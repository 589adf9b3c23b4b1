/*
 * Stand-in for the old Weibo SDK's SsoHandler (Weibo sign-in, not served by any registry). The
 * sign-in succeeds at once: authorize answers onComplete with a token for this device's Weibo
 * account, its uid the system property sns.stub.account (a number, default 1).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        String uid = System.getProperty("sns.stub.account", "1");
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "wbat-" + uid);
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
