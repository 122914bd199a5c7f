// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core), not the real SDK: values the SDK keeps for a
// while (in a preferences file of their own, each with the time it was put), and its settings.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheManager {
    private static final SdkConfig settings = new SdkConfig();

    private static SharedPreferences cache() {
        return AppContext.getContext().getSharedPreferences("tt_sdk_cache", Context.MODE_PRIVATE);
    }

    /** The value put under key, or null when there is none or it is older than maxAgeMs. */
    public static String getCachedValue(String key, long maxAgeMs) {
        SharedPreferences cache = cache();
        if (System.currentTimeMillis() - cache.getLong(key + "_time", 0L) > maxAgeMs) {
            return null;
        }
        return cache.getString(key, null);
    }

    public static void putCachedValue(String key, String value) {
        cache().edit().putString(key, value).putLong(key + "_time", System.currentTimeMillis()).apply();
    }

    public static SdkConfig getSdkSettings() {
        return settings;
    }
}
