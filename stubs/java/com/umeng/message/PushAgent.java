/*
 * Stand-in for Umeng push's PushAgent (push service, not served by any registry): no message is
 * pushed. Registering gives this device a token (made once, kept in the app's preferences) and
 * reports it to the callback on the main thread.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
        if (!prefs.contains("device_token")) {
            prefs.edit().putString("device_token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        final String token = prefs.getString("device_token", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }
}
