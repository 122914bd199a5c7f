// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.data), not the real SDK: whether the app is in
// the foreground (1) or not (0).
package com.bytedance.sdk.openadsdk.core.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppState {
    public static int getState(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
                }
            }
        }
        return 0;
    }
}
