// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.device), not the real SDK: this launch of the
// app, named by an id made when the process starts.
package com.bytedance.sdk.openadsdk.core.device;

import java.util.UUID;

public class LaunchInfo {
    public static final String launchId = UUID.randomUUID().toString();
}
