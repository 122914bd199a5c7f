// Stand-in for the Pangle ad SDK (com.bytedance.sdk.component.utils), not the real SDK: the SDK's log, written to
// Android's log.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
