// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core), not the real SDK: the SDK's settings from
// TTAdSdk.init; so far the app's custom controller (null before init).
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class SdkConfig {
    public static TTCustomController customController;

    public TTCustomController getCustomController() {
        return customController;
    }
}
