// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: what the app lets the SDK
// read about the device. Override to refuse (or to hand over an id yourself); by default everything is allowed.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    /** The IMEI to use when phone state may not be read. */
    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    /** The Android id to use when it may not be read. */
    public String getAndroidId() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }
}
