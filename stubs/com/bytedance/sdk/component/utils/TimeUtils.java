// Stand-in for the Pangle ad SDK (com.bytedance.sdk.component.utils), not the real SDK: time helpers.
package com.bytedance.sdk.component.utils;

import android.os.SystemClock;

public class TimeUtils {
    /** When the device booted, in milliseconds since the epoch. */
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
