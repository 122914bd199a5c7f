// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.device), not the real SDK: the device's CPU,
// memory, storage and screen density, read from the system.
package com.bytedance.sdk.openadsdk.core.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class HardwareInfo {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static String getCpuAbi(Context context) {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getCpuName(Context context) {
        return Build.HARDWARE;
    }

    public static String getCpuVendor(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MANUFACTURER : "";
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest of the cores' top frequencies in kHz, -1 when none can be read. */
    public static int getMaxCpuFrequency(int cores) {
        int max = -1;
        for (int i = 0; i < cores; i++) {
            max = Math.max(max, readKhz(i, "cpuinfo_max_freq"));
        }
        return max;
    }

    /** The lowest of the cores' bottom frequencies in kHz, -1 when none can be read. */
    public static int getMinCpuFrequency(int cores) {
        int min = -1;
        for (int i = 0; i < cores; i++) {
            int khz = readKhz(i, "cpuinfo_min_freq");
            if (khz >= 0 && (min < 0 || khz < min)) {
                min = khz;
            }
        }
        return min;
    }

    private static int readKhz(int core, String file) {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + file))) {
            return Integer.parseInt(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public static String getTotalMemoryKb(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return String.valueOf(info.totalMem / 1024);
    }

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getRomSize(Context context) {
        return getTotalStorage();
    }

    public static long getAvailableRomSize(Context context) {
        return getFreeStorage();
    }

    /** The size of the app's external storage, 0 when there is none. */
    public static long getSdCardSize(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? 0 : new StatFs(dir.getPath()).getTotalBytes();
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** A system property, "" when unset, null when it can't be read. */
    public static String getSystemProperty(Context context, String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Whether an su binary is on the device. */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
