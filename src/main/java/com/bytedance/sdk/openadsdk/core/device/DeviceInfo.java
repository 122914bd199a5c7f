/*
 * Collects device, network, screen, battery and hardware facts, assembles them into one JSON
 * object, and caches some of them in preferences. Static fields hold the shared state.
 * ScreenStateReceiver writes a screen-on flag that isScreenOn polls. A PhoneStateListener
 * installed by listenSignalStrength pushes the cellular signal value that getNetworkSignal
 * converts. getMacAddress memoizes a MAC string. registerScreenReceiver and
 * registerPackageReceiver each register once per process, because their flags are set only after
 * registration succeeds. buildDeviceInfoJson calls most of the other getters, and nearly every
 * method catches Throwable and returns a sentinel instead of failing.
 */
package com.bytedance.sdk.openadsdk.core.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.JProtect;
import com.bytedance.sdk.component.net.core.HardwareStringDecoder;
import com.bytedance.sdk.component.net.core.PrefsKeyDecoder;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.component.utils.NetworkUtils;
import com.bytedance.sdk.component.utils.TimeUtils;
import com.bytedance.sdk.component.video.media.common.JsonKeyDecoder;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.CacheManager;
import com.bytedance.sdk.openadsdk.core.DeviceIdentifiers;
import com.bytedance.sdk.openadsdk.core.DeviceRegistry;
import com.bytedance.sdk.openadsdk.core.PreferenceStore;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.SessionManager;
import com.bytedance.sdk.openadsdk.core.data.AppState;
import com.bytedance.sdk.openadsdk.core.strings.FallbackStringDecoder;
import com.bytedance.sdk.openadsdk.core.strings.StringDecoder;
import com.bytedance.sdk.openadsdk.core.strings.SystemStringDecoder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Starts true, so isScreenOn reports on until a broadcast or a PowerManager query says
     * otherwise; volatile because broadcast callbacks write it while other threads may read it.
     */
    private static volatile boolean screenOn = true;
    /**
     * elapsedRealtime of the last PowerManager poll in isScreenOn; starting at zero lets the first
     * poll run almost at once.
     */
    private static long lastScreenCheckTime = 0;
    private static volatile boolean screenReceiverRegistered = false;
    private static volatile boolean packageReceiverRegistered = false;
    /**
     * Integer.MIN_VALUE means no reading has arrived yet; getNetworkSignal returns its fallback
     * string until the listener stores a value.
     */
    private static int signalStrength = Integer.MIN_VALUE;
    /**
     * In-memory copy of the MAC result; while it is null or empty, getMacAddress goes back to the
     * cache and the interfaces.
     */
    private static String macAddress = null;

    /**
     * Returns the value it stores so the listener callback can use it inline.
     */
    public static int setSignalStrength(int strength) {
        signalStrength = strength;
        return strength;
    }

    /**
     * Chooses the result from the current connection type and signalType: 0 asks for the Wi-Fi
     * RSSI, 1 for a cellular value in dBm; any other combination returns a decoded fallback
     * string.
     */
    public static String getNetworkSignal(Context context, int signalType) {
        int networkType = NetworkUtils.getNetworkType(AppContext.getContext());
        // Type 4 is Wi-Fi: report the RSSI of the current connection
        if (networkType == 4) {
            try {
                // RSSI is read only when no custom controller is set or the controller allows
                // Wi-Fi state; a null controller counts as permission here.
                if (signalType == 0 && (SdkConfig.customController == null || SdkConfig.customController.isCanUseWifiState())) {
                    WifiInfo connectionInfo = ((WifiManager) context.getSystemService(StringDecoder.decode(""))).getConnectionInfo();
                    if (connectionInfo == null) {
                        return StringDecoder.decode("");
                    }
                    return connectionInfo.getRssi() + StringDecoder.decode("");
                }
                return StringDecoder.decode("");
            } catch (Throwable th) {
                return FallbackStringDecoder.decode("");
            }
        } else if (!TelephonyInfo.isAvailable()) {
            return StringDecoder.decode("");
        } else {
            // Each call installs a new listener whose reading arrives asynchronously, so the first
            // call in a fresh process usually returns the fallback because signalStrength is still
            // MIN_VALUE.
            listenSignalStrength(context);
            if (signalType == 1 && Integer.MIN_VALUE != signalStrength) {
                // For these network types the stored value is shifted by 140, e.g. 50 becomes -90.
                if (networkType == 1 || networkType == 3 || networkType == 5 || networkType == 6) {
                    return (signalStrength - 140) + StringDecoder.decode("");
                }
                // Type 2 treats the value as ASU and converts with 2 * asu - 113, e.g. 15 gives
                // -83; every other type gets the fallback.
                return networkType == 2 ? (signalStrength * 2 - 113) + StringDecoder.decode("") : StringDecoder.decode("");
            }
            return StringDecoder.decode("");
        }
    }

    @JProtect
    @SuppressLint({"NewApi"})
    @Keep
    private static String getMacByInterface(String interfaceName) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName == null || networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Each byte goes through the decoded format pattern; removing the final
                        // character afterwards means a pattern that appends a separator after
                        // every byte leaves none at the end.
                        sb.append(String.format(HardwareStringDecoder.decode(""), b));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
            return "";
        } catch (Throwable th) {
            return "";
        }
    }

    @JProtect
    @Keep
    public static String getIpAddress(boolean ipv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        boolean isIpv4 = inetAddress instanceof Inet4Address;
                        // Upper-casing changes only IPv6 hex digits and zone names; IPv4 dotted
                        // forms are unaffected.
                        String hostAddress = inetAddress.getHostAddress().toUpperCase();
                        if (ipv4) {
                            if (isIpv4) {
                                // On an IPv4 request, IPv6 addresses are skipped and the search
                                // continues to the next address.
                                return hostAddress;
                            }
                        } else if (!isIpv4) {
                            // Strip the IPv6 zone suffix ('%')
                            int zoneStart = hostAddress.indexOf('%');
                            // For example, fe80::1%wlan0 is upper-cased to FE80::1%WLAN0 and
                            // returned as FE80::1.
                            return zoneStart >= 0 ? hostAddress.substring(0, zoneStart) : hostAddress;
                        }
                    }
                }
            }
            return "";
        } catch (Throwable th) {
            return "";
        }
    }

    @JProtect
    @Keep
    @NonNull
    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        // The cached value is valid for 48 hours
        macAddress = CacheManager.getCachedValue(StringDecoder.decode(""), 172800000L);
        if (TextUtils.isEmpty(macAddress)) {
            String mac = StringDecoder.decode("");
            TTCustomController controller = CacheManager.getSdkSettings().getCustomController();
            // Interfaces are read only when a controller exists and allows both Wi-Fi state and
            // location. Unlike getNetworkSignal, a missing controller here means the fallback is
            // used.
            if (controller != null && controller.isCanUseWifiState() && controller.isCanUseLocation()) {
                mac = getMacByInterface(StringDecoder.decode(""));
                if (TextUtils.isEmpty(mac)) {
                    // A second decoded interface name is tried when the first yields nothing.
                    mac = getMacByInterface(HardwareStringDecoder.decode(""));
                }
            }
            macAddress = TextUtils.isEmpty(mac) ? StringDecoder.decode("") : mac;
            // Written even when the fallback was chosen, so the cache entry is refreshed either
            // way.
            CacheManager.putCachedValue(StringDecoder.decode(""), macAddress);
        }
        return macAddress;
    }

    /**
     * Returns its argument; ScreenStateReceiver calls it on each screen broadcast.
     */
    public static boolean setScreenOn(boolean on) {
        screenOn = on;
        return on;
    }

    public static boolean isTablet(Context context) {
        try {
            // LARGE and XLARGE size classes both satisfy the >= test, so either counts as a
            // tablet.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isTelevision(Context context) {
        try {
            return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Throwable th) {
            return false;
        }
    }

    public static int getDeviceType(Context context) {
        // Television is checked first, so a TV with a large layout reports 3; tablets report 2 and
        // everything else 1.
        return isTelevision(context) ? 3 : isTablet(context) ? 2 : 1;
    }

    public static String getLocaleTag() {
        // API 21 and later give a full language tag such as en-US; older releases give only the
        // language, such as en.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String languageTag = Locale.getDefault().toLanguageTag();
            return !TextUtils.isEmpty(languageTag) ? languageTag : "";
        }
        return Locale.getDefault().getLanguage();
    }

    public static float getScreenBrightness() {
        int brightness = -1;
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return -1.0f;
            }
            // The decoded setting name is read with a default of -1, so a missing setting ends in
            // the -1.0 sentinel below, just like a missing context or an exception.
            brightness = Settings.System.getInt(context.getContentResolver(), SystemStringDecoder.Secondary.decode(""), -1);
        } catch (Throwable th) {
            Logger.error(SystemStringDecoder.Secondary.decode(""), th.getMessage());
        }
        // A negative value means no reading. Otherwise, for example, 128 scales to 0.50196, times
        // 10 rounds to 5, giving 0.5.
        if (brightness < 0) {
            return -1.0f;
        }
        // Scale 0..255 to 0..1, rounded to one decimal
        return Math.round((brightness / 255.0f) * 10.0f) / 10.0f;
    }

    public static boolean isScreenOn() {
        // PowerManager is polled only while the cached flag is false and at least 10 seconds have
        // passed since the last poll. A true flag is trusted until the receiver reports the screen
        // off.
        if (!screenOn && SystemClock.elapsedRealtime() - lastScreenCheckTime >= 10000) {
            // The timestamp is updated before the query, so a failing query also waits 10 seconds
            // before the next attempt.
            lastScreenCheckTime = SystemClock.elapsedRealtime();
            try {
                PowerManager powerManager = (PowerManager) AppContext.getContext().getSystemService(SystemStringDecoder.decode(""));
                if (powerManager != null) {
                    // isInteractive is used from API 20, isScreenOn on older releases.
                    screenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return screenOn;
    }

    public static void registerPackageReceiver(Context context) {
        if (packageReceiverRegistered) {
            return;
        }
        try {
            PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(StringDecoder.decode(""));
            intentFilter.addDataScheme(StringDecoder.decode(""));
            context.registerReceiver(packageChangeReceiver, intentFilter);
            // The flag is set only after registerReceiver returns, so a failed registration lets a
            // later call try again.
            packageReceiverRegistered = true;
        } catch (Throwable th) {
        }
    }

    /**
     * Returns -1 when the service lookup yields null, otherwise 1 if accessibility is enabled and
     * 0 if not.
     */
    public static int isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) AppContext.getContext().getSystemService(SystemStringDecoder.Secondary.decode(""));
        if (accessibilityManager == null) {
            return -1;
        }
        return accessibilityManager.isEnabled() ? 1 : 0;
    }

    public static void registerScreenReceiver(Context context) {
        if (screenReceiverRegistered) {
            return;
        }
        try {
            // Seeds screenOn from PowerManager before registering, so the flag is correct before
            // the first broadcast arrives. The seed has its own try block, so a failed query does
            // not stop the registration below.
            PowerManager powerManager = (PowerManager) context.getSystemService(StringDecoder.decode(""));
            if (powerManager != null) {
                screenOn = powerManager.isScreenOn();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The filter holds two actions, which ScreenStateReceiver tells apart to set the flag
            // on or off.
            intentFilter.addAction(StringDecoder.decode(""));
            intentFilter.addAction(StringDecoder.decode(""));
            context.registerReceiver(screenStateReceiver, intentFilter);
            screenReceiverRegistered = true;
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @JProtect
    @Keep
    public static JSONObject buildDeviceInfoJson(Context context) {
        // Every field is added inside one try block, so an exception from any getter or put stops
        // filling and the partly built object is returned.
        JSONObject json = new JSONObject();
        try {
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getDeviceId(context));
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getAndroidId(context));
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getSubscriberId(context));
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getSimSerial(context));
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getOaid(context));
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getSerial(context));
            // Wall-clock time minus time since boot gives the boot moment in epoch milliseconds,
            // stored as a string.
            json.put(JsonKeyDecoder.decode(""), "" + (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
            json.put(JsonKeyDecoder.decode(""), "" + SystemClock.elapsedRealtime());
            json.put(JsonKeyDecoder.decode(""), BuildInfo.getFingerprint());
            json.put(JsonKeyDecoder.decode(""), DeviceIdentifiers.getUuid(context));
            json.put(JsonKeyDecoder.decode(""), getDeviceType(context));
            json.put(JsonKeyDecoder.decode(""), 1);
            json.put(JsonKeyDecoder.decode(""), Build.VERSION.SDK_INT);
            json.put(JsonKeyDecoder.decode(""), "" + Build.VERSION.RELEASE);
            json.put(JsonKeyDecoder.decode(""), Build.MANUFACTURER);
            json.put(JsonKeyDecoder.decode(""), Build.MODEL);
            json.put(JsonKeyDecoder.decode(""), Locale.getDefault().getLanguage());
            json.put(JsonKeyDecoder.decode(""), NetworkUtils.getNetworkTypeName(context));
            json.put(JsonKeyDecoder.decode(""), getMacAddress());
            json.put(JsonKeyDecoder.decode(""), ScreenInfo.getWidth(context));
            json.put(JsonKeyDecoder.decode(""), ScreenInfo.getHeight(context));
            json.put(JsonKeyDecoder.decode(""), ProcessInfo.getProcessName());
            json.put(JsonKeyDecoder.decode(""), LaunchInfo.launchId);
            json.put(JsonKeyDecoder.decode(""), DeviceRegistry.getInstance().getDeviceId());
            json.put(JsonKeyDecoder.decode(""), SessionManager.getInstance().getSessionId());
            json.put(JsonKeyDecoder.decode(""), getLocaleTag());
            float screenBrightness = getScreenBrightness();
            // The brightness is already rounded to a tenth; ceil(x * 10) / 10 widens it to a
            // double, and the -1 sentinel stays -1.0.
            json.put(JsonKeyDecoder.decode(""), Math.ceil(screenBrightness * 10.0f) / 10.0d);
            // The mapping is inverted: 0 when the screen is on, 1 when it is off.
            json.put(JsonKeyDecoder.decode(""), isScreenOn() ? 0 : 1);
            json.put(JsonKeyDecoder.decode(""), HardwareInfo.getCpuAbi(context));
            json.put(JsonKeyDecoder.decode(""), HardwareInfo.getCpuName(context));
            json.put(JsonKeyDecoder.decode(""), HardwareInfo.getCpuVendor(context));
            // The float percentage is truncated, so 57.8 becomes 57.
            json.put(JsonKeyDecoder.decode(""), (int) BatteryUtil.getBatteryLevel(context));
            json.put(JsonKeyDecoder.decode(""), BatteryUtil.getChargingStatus(context));
            String totalMemory = HardwareInfo.getTotalMemoryKb(context);
            // The kilobyte string is converted to bytes, e.g. 2048 becomes 2097152; a non-numeric
            // string throws here and leaves every later key out.
            json.put(JsonKeyDecoder.decode(""), String.valueOf(Long.parseLong(totalMemory) * 1024));
            json.put(JsonKeyDecoder.decode(""), String.valueOf(HardwareInfo.getRomSize(context)));
            json.put(JsonKeyDecoder.decode(""), String.valueOf(HardwareInfo.getSdCardSize(context)));
            json.put(JsonKeyDecoder.decode(""), String.valueOf(HardwareInfo.getAvailableRomSize(context)));
            json.put(JsonKeyDecoder.decode(""), HardwareInfo.getScreenDensity(context));
            json.put(JsonKeyDecoder.decode(""), isAccessibilityEnabled());
            json.put(JsonKeyDecoder.decode(""), TelephonyInfo.getCarrierName());
            json.put(JsonKeyDecoder.decode(""), TelephonyInfo.getCarrierCode());
            json.put(JsonKeyDecoder.decode(""), AppState.getState(context));
            // The registry device ID and session ID are written again, under further decoded keys,
            // as earlier in this method.
            json.put(JsonKeyDecoder.decode(""), DeviceRegistry.getInstance().getDeviceId());
            json.put(JsonKeyDecoder.decode(""), SessionManager.getInstance().getSessionId());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return json;
    }

    /**
     * Does nothing without an application context; otherwise each value is read and stored under
     * its own decoded preference key.
     */
    public static void saveCacheInfo() {
        Context context = AppContext.getContext();
        if (context != null) {
            int cpuCoreCount = HardwareInfo.getCpuCoreCount();
            PreferenceStore.get(context).putInt(PrefsKeyDecoder.Keys.decode(""), cpuCoreCount);
            int maxFrequency = HardwareInfo.getMaxCpuFrequency(HardwareInfo.getCpuCoreCount());
            PreferenceStore.get(context).putInt(PrefsKeyDecoder.Keys.decode(""), maxFrequency);
            int minFrequency = HardwareInfo.getMinCpuFrequency(HardwareInfo.getCpuCoreCount());
            PreferenceStore.get(context).putInt(PrefsKeyDecoder.Keys.decode(""), minFrequency);
            String property = HardwareInfo.getSystemProperty(context, PrefsKeyDecoder.Keys.decode(""));
            // The system property is stored only when non-null, so an earlier stored value
            // survives a failed read.
            if (property != null) {
                PreferenceStore.get(context).putString(PrefsKeyDecoder.Keys.decode(""), property);
            }
            long totalStorage = HardwareInfo.getTotalStorage();
            PreferenceStore.get(context).putLong(PrefsKeyDecoder.Keys.decode(""), totalStorage);
            long bootTime = TimeUtils.getBootTime();
            PreferenceStore.get(context).putLong(PrefsKeyDecoder.Keys.decode(""), bootTime);
            long freeStorage = HardwareInfo.getFreeStorage();
            PreferenceStore.get(context).putLong(PrefsKeyDecoder.Keys.decode(""), freeStorage);
            // The root check is stored as 1 or 0.
            PreferenceStore.get(context).putInt(PrefsKeyDecoder.Keys.decode(""), HardwareInfo.isRooted() ? 1 : 0);
        }
    }

    /**
     * Does nothing when a controller exists and forbids phone state; a null controller is allowed.
     * Each call registers a further anonymous listener with the TelephonyManager.
     */
    public static void listenSignalStrength(Context context) {
        try {
            if (SdkConfig.customController != null && !SdkConfig.customController.isCanUsePhoneState()) {
                return;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
            if (telephonyManager != null) {
                telephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength strength) {
                        super.onSignalStrengthsChanged(strength);
                        if (strength != null) {
                            // getGsmSignalStrength gives the raw GSM value in ASU, which
                            // getNetworkSignal converts to dBm.
                            DeviceInfo.setSignalStrength(strength.getGsmSignalStrength());
                        }
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The first decoded action sets the flag on and the second sets it off. Any other action
     * returns without logging, and both handled cases log a tag and message.
     */
    public static class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag;
            String messageKey;
            if (SystemStringDecoder.Secondary.decode("").equals(intent.getAction())) {
                DeviceInfo.setScreenOn(true);
                tag = SystemStringDecoder.Secondary.decode("");
                messageKey = "";
            } else if (!SystemStringDecoder.Secondary.decode("").equals(intent.getAction())) {
                return;
            } else {
                DeviceInfo.setScreenOn(false);
                tag = SystemStringDecoder.Secondary.decode("");
                messageKey = "";
            }
            Logger.info(tag, SystemStringDecoder.Secondary.decode(messageKey));
        }
    }

    /**
     * For the matching action, appends an entry with the intent's data string and the current time
     * to a JSON array kept as a string in preferences. The array grows by one entry per broadcast.
     */
    public static class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONArray array;
            try {
                // A null action makes equals throw; that error, like unparseable stored JSON, is
                // caught and the event is dropped.
                if (intent.getAction().equals(PrefsKeyDecoder.Keys.decode(""))) {
                    JSONObject entry = new JSONObject();
                    String dataString = intent.getDataString();
                    entry.put(PrefsKeyDecoder.Keys.decode(""), dataString);
                    entry.put(PrefsKeyDecoder.Keys.decode(""), System.currentTimeMillis());
                    // An empty stored string starts a new array, so the first event creates the
                    // list.
                    String saved = PreferenceStore.get(context).getString(PrefsKeyDecoder.Keys.decode(""), "");
                    if (!TextUtils.isEmpty(saved)) {
                        array = new JSONArray(saved);
                    } else {
                        array = new JSONArray();
                    }
                    array.put(entry);
                    PreferenceStore.get(context).putString(PrefsKeyDecoder.Keys.decode(""), array.toString());
                }
            } catch (Throwable th) {
            }
        }
    }

    public static class BatteryUtil {
        /**
         * Used with a null receiver, registerReceiver returns the last sticky broadcast for this
         * filter without registering anything.
         */
        private static final IntentFilter STATUS_FILTER = new IntentFilter(HardwareStringDecoder.decode(""));

        public static int getChargingStatus(Context context) {
            try {
                Intent intent = context.registerReceiver(null, STATUS_FILTER);
                if (intent != null) {
                    int intExtra = intent.getIntExtra(HardwareStringDecoder.decode(""), -1);
                    // A missing extra passes through as -1; a value of 2 maps to 1 and every other
                    // value to 0.
                    if (intExtra == -1) {
                        return intExtra;
                    }
                    return intExtra == 2 ? 1 : 0;
                }
            } catch (Throwable th) {
            }
            return -1;
        }

        public static float getBatteryLevel(Context context) {
            try {
                Intent intent = context.registerReceiver(null, STATUS_FILTER);
                if (intent != null) {
                    // Level times 100 divided by scale gives a percentage, e.g. level 45 of scale
                    // 200 gives 22.5.
                    return (float) (intent.getIntExtra(HardwareStringDecoder.decode(""), -1) * 100) / intent.getIntExtra(HardwareStringDecoder.decode(""), -1);
                }
                // No sticky intent, or an exception, yields 0.0 rather than a negative sentinel.
                return 0.0f;
            } catch (Throwable th) {
                return 0.0f;
            }
        }
    }
}
