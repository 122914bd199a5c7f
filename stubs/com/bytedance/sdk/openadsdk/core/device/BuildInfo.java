// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.device), not the real SDK: the system build.
package com.bytedance.sdk.openadsdk.core.device;

import android.os.Build;

public class BuildInfo {
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }
}
