// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: the splash ad's click-eye
// (the ad shrinking into a corner of the next screen when the splash ends).
package com.bytedance.sdk.openadsdk;

public interface ISplashClickEyeListener {
    /** Whether this ad's material supports click-eye; called when the splash ends, before onAdSkip/onAdTimeOver. */
    boolean isSupportSplashClickEye(boolean isSupport);

    /** After onAdSkip/onAdTimeOver, for a material that supports click-eye: the app may animate it now. */
    void onSplashClickEyeAnimationStart();

    /** The app said (TTSplashAd.splashClickEyeAnimationFinish) its animation has ended. */
    void onSplashClickEyeAnimationFinish();
}
