// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: no ad network is asked; each
// load answers on the main looper after a short delay, as the static test hooks below say (success by default).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;

public class TTAdNative {
    /** How a load ends. */
    public enum Outcome { SUCCESS, ERROR, TIMEOUT }

    /** Test hook, never set by main code: how the following loads end. */
    public static Outcome outcome = Outcome.SUCCESS;
    /** Test hook, never set by main code: whether splash ads' material supports click-eye. */
    public static boolean splashClickEye = false;

    public static final int ERROR_NOT_INITIALIZED = 40000;
    public static final int ERROR_BAD_CODE_ID = 40006;
    public static final int ERROR_NO_AD = 20001;
    public static final int ERROR_TIMEOUT = -2;

    /** The answer of the (missing) ad server, the caching of a video, and how long a video load may take. */
    static final long RESPONSE_MS = 300;
    static final long CACHE_MS = 500;
    static final long VIDEO_TIMEOUT_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        @MainThread
        void onError(int code, String message);

        @MainThread
        void onTimeout();

        @MainThread
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    /**
     * Posts the error a request that can't be served gets, or the error or timeout the outcome asks for;
     * false if the load goes on.
     */
    private boolean postError(AdSlot slot, ErrorListener listener, Runnable timeout, long timeoutMs) {
        if (!TTAdSdk.isInitSuccess()) {
            handler.postDelayed(() -> listener.onError(ERROR_NOT_INITIALIZED, "sdk is not initialized"), RESPONSE_MS);
        } else if (TextUtils.isEmpty(slot.getCodeId())) {
            handler.postDelayed(() -> listener.onError(ERROR_BAD_CODE_ID, "code id is empty"), RESPONSE_MS);
        } else if (outcome == Outcome.ERROR) {
            handler.postDelayed(() -> listener.onError(ERROR_NO_AD, "no ad"), RESPONSE_MS);
        } else if (outcome == Outcome.TIMEOUT) {
            handler.postDelayed(timeout, timeoutMs);
        } else {
            return false;
        }
        return true;
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        if (!postError(slot, listener::onError, listener::onTimeout, timeoutMs)) {
            handler.postDelayed(() -> listener.onSplashAdLoad(new TTSplashAd(context, slot, splashClickEye)),
                    RESPONSE_MS);
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (postError(slot, listener::onError, () -> listener.onError(ERROR_TIMEOUT, "timeout"), VIDEO_TIMEOUT_MS)) {
            return;
        }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        handler.postDelayed(() -> listener.onFullScreenVideoAdLoad(ad), RESPONSE_MS);
        handler.postDelayed(() -> {
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }, RESPONSE_MS + CACHE_MS);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (postError(slot, listener::onError, () -> listener.onError(ERROR_TIMEOUT, "timeout"), VIDEO_TIMEOUT_MS)) {
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd();
        handler.postDelayed(() -> listener.onRewardVideoAdLoad(ad), RESPONSE_MS);
        handler.postDelayed(() -> {
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }, RESPONSE_MS + CACHE_MS);
    }
}
