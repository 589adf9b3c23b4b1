/*
 * Stand-in for the old Weibo SDK's UsersAPI (Weibo's user profile service, not served by any
 * registry). show asks Weibo's users/show with the token and uid, sent like the app's requests to
 * the app.backend.url setting when it is set (the backend stand-in answers it); the answer's text
 * (or the failure) comes on the main thread.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.apache.commons.io.IOUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(long uid, final RequestListener listener) {
        String base = System.getProperty("app.backend.url", "https://api.weibo.com/");
        final String url = base + (base.endsWith("/") ? "" : "/") + "2/users/show.json?access_token="
                + token.getToken() + "&uid=" + uid;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                String failure = null;
                try {
                    text = IOUtils.toString(new URL(url), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    failure = e.toString();
                }
                final String answer = text;
                final String error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onComplete(answer);
                        } else {
                            listener.onWeiboException(new WeiboException(error));
                        }
                    }
                });
            }
        }).start();
    }
}
