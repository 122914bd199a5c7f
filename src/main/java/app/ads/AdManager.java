/*
 * Wraps the ad SDK's global setup. buildConfig assembles the configuration from the app id and
 * fixed options, init starts the SDK with it and reports the outcome through InitListener, and
 * getAdManager gives loaders the SDK manager.
 */
package app.ads;

import Android.Android;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdManager {
    public static boolean initialized;

    public static TTAdConfig buildConfig() {
        TTAdConfig.Builder builder = new TTAdConfig.Builder();
        builder.appId(Android.getAdAppId()).useTextureView(true).appName("雷电下载")
            .titleBarTheme(1).allowShowNotify(true).debug(true)
            .directDownloadNetworkType(4, 3)
            .supportMultiProcess(false);
        builder.customController(new CustomController());
        builder.needClearTaskReset();
        return builder.build();
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }


    public static void init(Context context, final InitListener listener) {
        // The flag is set right after the init call is made, not in the callbacks, so every later
        // call returns here whatever the outcome.
        if (initialized) return;

        TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String msg) {
                listener.onInit(false);
            }

            @Override
            public void success() {
                listener.onInit(true);
            }
        });
        initialized = true;
    }

    public interface InitListener {
        void onInit(boolean success);
    }

    public interface ResultListener {
        /**
         * clicked tells whether the bar was clicked during the shown ad; adFailed is true when
         * show() found the loader in state 4.
         */
        void onResult(boolean clicked, boolean adFailed);
    }
}
