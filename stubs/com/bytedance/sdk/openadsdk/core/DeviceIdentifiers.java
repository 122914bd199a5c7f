// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core), not the real SDK: the device's identifiers,
// read only where the app's TTCustomController allows it (else the ones the controller hands over).
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.TTCustomController;

import java.util.UUID;

public class DeviceIdentifiers {
    private interface PhoneRead {
        String read(TelephonyManager phone);
    }

    /** What the phone service gives, or null when phone state may not be read or the system refuses it. */
    private static String readPhone(Context context, PhoneRead read) {
        TTCustomController controller = SdkConfig.customController;
        if (controller != null && !controller.isCanUsePhoneState()) {
            return null;
        }
        try {
            return read.read((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        TTCustomController controller = SdkConfig.customController;
        if (controller != null && !controller.isCanUsePhoneState()) {
            return controller.getDevImei();
        }
        return readPhone(context, TelephonyManager::getDeviceId);
    }

    public static String getSubscriberId(Context context) {
        return readPhone(context, TelephonyManager::getSubscriberId);
    }

    public static String getSimSerial(Context context) {
        return readPhone(context, TelephonyManager::getSimSerialNumber);
    }

    public static String getSerial(Context context) {
        return readPhone(context, phone -> Build.getSerial());
    }

    public static String getAndroidId(Context context) {
        TTCustomController controller = SdkConfig.customController;
        if (controller != null && !controller.isCanUseAndroidId()) {
            return controller.getAndroidId();
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The OAID comes from the phone maker's id service, which only the app's controller can reach here. */
    public static String getOaid(Context context) {
        TTCustomController controller = SdkConfig.customController;
        return controller == null ? null : controller.getDevOaid();
    }

    /** An id made for this install the first time it is asked for, and kept. */
    public static String getUuid(Context context) {
        PreferenceStore store = PreferenceStore.get(context);
        String uuid = store.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            store.putString("uuid", uuid);
        }
        return uuid;
    }
}
