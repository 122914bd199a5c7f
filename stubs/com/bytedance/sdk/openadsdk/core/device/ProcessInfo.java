// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.device), not the real SDK: the app's process.
package com.bytedance.sdk.openadsdk.core.device;

import android.app.Application;

public class ProcessInfo {
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
