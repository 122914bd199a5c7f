// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: the constants the app uses.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /** How a click on an ad is handled: its landing page opens in the SDK's browser. */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    /** The scene a video ad is shown in. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
