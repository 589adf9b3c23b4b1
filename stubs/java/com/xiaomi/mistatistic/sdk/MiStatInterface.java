/*
 * Stand-in for Xiaomi MiStat's MiStatInterface (analytics, not served by any registry).
 * Records nothing; getDeviceID answers the device's Android id.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.provider.Settings;

public class MiStatInterface {

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableLog() {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
