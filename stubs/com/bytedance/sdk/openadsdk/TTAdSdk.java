// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: init checks the app id
// (no ad network is reached) and keeps the context and custom controller for the rest of the stand-in.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.SdkConfig;

public class TTAdSdk {
    public static final int INIT_ERROR_APP_ID = 4000;

    private static final TTAdManager adManager = new TTAdManager();
    private static boolean initSuccess;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        AppContext.setContext(context.getApplicationContext());
        SdkConfig.customController = config.getCustomController();
        initSuccess = !TextUtils.isEmpty(config.getAppId());
        if (initSuccess) {
            callback.success();
        } else {
            callback.fail(INIT_ERROR_APP_ID, "app id is empty");
        }
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    static boolean isInitSuccess() {
        return initSuccess;
    }
}
