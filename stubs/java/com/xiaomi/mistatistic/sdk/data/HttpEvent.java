/* Stand-in for Xiaomi MiStat's HttpEvent (one recorded HTTP call; the app reads no member). */
package com.xiaomi.mistatistic.sdk.data;

public class HttpEvent {
}
