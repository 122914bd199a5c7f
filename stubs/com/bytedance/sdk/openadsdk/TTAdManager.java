// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: makes the ad loaders and
// asks for the permissions the SDK reads the device with.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.core.SdkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Asks for the phone-state, location and storage permissions the app declares but has not been granted,
     * each only where the app's TTCustomController lets the SDK use it.
     */
    public void requestPermissionIfNecessary(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        TTCustomController controller = SdkConfig.customController;
        List<String> wanted = new ArrayList<>();
        if (controller == null || controller.isCanUsePhoneState()) {
            wanted.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (controller == null || controller.isCanUseLocation()) {
            wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (controller == null || controller.isCanUseWriteExternal()) {
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> declared;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions == null ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (declared.contains(permission)
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0);
        }
    }
}
