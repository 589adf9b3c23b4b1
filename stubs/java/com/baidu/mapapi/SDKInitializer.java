/* Stand-in for Baidu map's SDKInitializer (a map renderer with native code, not run here): nothing to start. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
