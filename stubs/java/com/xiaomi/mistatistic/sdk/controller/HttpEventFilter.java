/* Stand-in for Xiaomi MiStat's HttpEventFilter (analytics, not served by any registry). */
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {
    HttpEvent onEvent(HttpEvent event);
}
