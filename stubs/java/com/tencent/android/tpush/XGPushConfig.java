/*
 * Stand-in for Tencent XG push's XGPushConfig (push service, not served by any registry).
 * The token is the one XGPushManager.registerPush made; "" before registration or after
 * unregistering.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String TOKEN = "token";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, "");
    }
}
