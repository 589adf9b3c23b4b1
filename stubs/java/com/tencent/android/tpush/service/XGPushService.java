/*
 * Stand-in for Tencent XG push's background service (push service, not served by any registry).
 * The app starts it after registering; it holds no connection, as no message is ever pushed.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
