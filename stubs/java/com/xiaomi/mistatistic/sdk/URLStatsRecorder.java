/*
 * Stand-in for Xiaomi MiStat's URLStatsRecorder (HTTP statistics, not served by any registry).
 * No HTTP event is recorded, so the filter is never called.
 */
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {
    public static void enableAutoRecord() {
    }

    public static void setEventFilter(HttpEventFilter eventFilter) {
    }
}
