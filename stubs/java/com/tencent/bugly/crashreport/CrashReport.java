/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service, not served by any registry).
 * Nothing is reported anywhere; only the calls the app makes are kept.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String id) {
    }
}
