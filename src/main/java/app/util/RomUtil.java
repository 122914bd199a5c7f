/*
 * Identifies the phone's system build from a system property read through reflection and from the
 * display build string, falling back to Other.
 */
package app.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机系统(ROM)类型
 */
public class RomUtil {

    public enum RomType {
        MIUI,
        Flyme,
        Other
    }

    /**
     * 小米 MIUI 带有 ro.miui.ui.version.name 属性，魅族 Flyme 的版本号里带有 Flyme
     */
    public static RomType getRomType() {
        if (!StringUtil.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return RomType.MIUI;
        }
        // The string is compared in lower case, so any capitalisation in Build.DISPLAY matches.
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return RomType.Flyme;
        }
        return RomType.Other;
    }

    /**
     * 读取系统属性，读取不到时返回 null
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is looked up by name and its
            // static get method is invoked reflectively.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
