/*
 * Stand-in for Samsung's SMultiWindow (a device SDK, not served by any registry). This device is
 * no Samsung multi-window device: initialize reports it unsupported.
 */
package com.samsung.android.sdk.multiwindow;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SMultiWindow {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("multi window is not supported on this device");
    }
}
