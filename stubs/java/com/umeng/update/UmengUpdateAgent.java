/*
 * Stand-in for Umeng's UmengUpdateAgent (app self-update service, not served by any registry).
 * A check always finds no update: the listener set (before or just after update) is told so on
 * the main thread, with status NO_UPDATE and a response whose hasUpdate is false.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    static final int NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(NO_UPDATE, new UpdateResponse());
                }
            }
        });
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
