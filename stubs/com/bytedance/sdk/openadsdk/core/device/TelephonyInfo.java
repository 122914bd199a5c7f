// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.device), not the real SDK: the SIM and its
// carrier.
package com.bytedance.sdk.openadsdk.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.core.AppContext;

public class TelephonyInfo {
    private static TelephonyManager phone() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Whether a SIM is in and ready. */
    public static boolean isAvailable() {
        TelephonyManager phone = phone();
        return phone != null && phone.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getCarrierName() {
        return phone().getNetworkOperatorName();
    }

    /** The carrier's MCC and MNC. */
    public static String getCarrierCode() {
        return phone().getNetworkOperator();
    }
}
