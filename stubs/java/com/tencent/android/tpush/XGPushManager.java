/*
 * Stand-in for Tencent XG push's XGPushManager (push service, not served by any registry).
 * Registering gives this device a token (kept in the app's preferences, see XGPushConfig); no
 * message is ever pushed. An activity counts as opened from a push click when its intent carries
 * the extra CLICK_CONTENT (the push's custom content, a JSON text); the click is reported once.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    public static final String CLICK_CONTENT = "xg_custom_content";

    public static void registerPush(Context context) {
        if (XGPushConfig.getToken(context).isEmpty()) {
            XGPushConfig.prefs(context).edit()
                    .putString(XGPushConfig.TOKEN, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove(XGPushConfig.TOKEN).apply();
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        String content = intent == null ? null : intent.getStringExtra(CLICK_CONTENT);
        if (content == null) {
            return null;
        }
        intent.removeExtra(CLICK_CONTENT);
        return new XGPushClickedResult(content);
    }
}
