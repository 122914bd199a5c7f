// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core), not the real SDK: the app context the SDK
// was initialised with (TTAdSdk.init); null before that.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
