// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core), not the real SDK: the device's id with the
// SDK. The real one registers the device with the ad server; with no server here the id is made on the device
// the first time it is asked for, and kept.
package com.bytedance.sdk.openadsdk.core;

import java.util.UUID;

public class DeviceRegistry {
    private static final DeviceRegistry instance = new DeviceRegistry();

    public static DeviceRegistry getInstance() {
        return instance;
    }

    public String getDeviceId() {
        PreferenceStore store = PreferenceStore.get(AppContext.getContext());
        String id = store.getString("did", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.putString("did", id);
        }
        return id;
    }
}
