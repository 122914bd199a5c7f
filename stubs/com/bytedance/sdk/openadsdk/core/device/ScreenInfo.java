// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.device), not the real SDK: the screen size in
// pixels.
package com.bytedance.sdk.openadsdk.core.device;

import android.content.Context;

public class ScreenInfo {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
