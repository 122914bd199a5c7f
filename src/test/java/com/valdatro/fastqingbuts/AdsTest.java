/*
 * Ad flow tests, with BackendServer.adsOn set for the whole class before any app starts. They
 * cover the splash ad's skip button, countdown and click-eye handover, splash timeouts and errors,
 * the video ad prompt before a picked download, and DeviceInfo calls. TTAdNative's outcome and
 * click-eye switches are set per test and put back by AdsDriver after each one.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import backend.BackendServer;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.core.SessionManager;
import com.bytedance.sdk.openadsdk.core.device.DeviceInfo;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import splash.clickeye.ClickEyeManager;
import ui.dialog.ConfirmDialog;

/**
 * Ads, with the backend's config turning them on before the app starts, and DeviceInfo on the ad SDK stand-in.
 */
public class AdsTest extends AdsDriver {
    @BeforeClass
    public static void adsOn() {
        // Runs before the class's first launch, so the backend config already has ads on when the
        // app starts.
        BackendServer.adsOn = true;
    }

    @Test
    public void splashAdShowsAndSkipGoesToMainScreen() {
        View skip = startToSplashAd();
        // While the splash ad shows, its "广告" label is visible and the main content stays hidden.
        assertTrue(viewWithText(main.splashContainer, "广告").isShown());
        assertEquals(View.GONE, main.contentFrame.getVisibility());
        tap(skip);
        // Skipping swaps the two: content visible, splash layout gone.
        assertEquals(View.VISIBLE, main.contentFrame.getVisibility());
        assertEquals(View.GONE, main.splashLayout.getVisibility());
    }

    @Test
    public void videoAdBeforeDownloadThenDownloadStarts() {
        launchPastSplash();
        pickSeries();
        assertEquals("下载需要耗费大量的服务带宽，请点击广告上的【获取按钮】或【立即下载按钮】鼓励一下吧~",
                ((ConfirmDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
        Dialog ad = confirmForAd();
        // Skipping the video closes its dialog, and the files chosen in the picker, 第01集 and 第02集,
        // then appear in the task list.
        tap(viewWithText(ad.getWindow().getDecorView(), "跳过"));
        assertFalse(ad.isShowing());
        waitUntil("the chosen files downloading", () -> screenText(list.listView).contains("第01集.mp4")
                && screenText(list.listView).contains("第02集.mp4"));
    }

    @Test
    public void splashCountdownEndsWithClickEyeMaterial() {
        TTAdNative.splashClickEye = true;
        startToSplashAd();
        // 3100 ms covers the 3-second countdown shown as "跳过 3" plus about six 16 ms frames of
        // margin.
        passTime(3100);
        assertEquals(View.VISIBLE, main.contentFrame.getVisibility());
        // When the countdown ends with click-eye material, ClickEyeManager holds the same splash
        // ad object and is showing it, while the main content is visible.
        assertSame(main.splashAd, ClickEyeManager.getInstance().splashAd);
        assertTrue(ClickEyeManager.getInstance().isShown());
    }

    @Test
    public void splashAdTimeoutGoesToMainScreen() {
        TTAdNative.outcome = TTAdNative.Outcome.TIMEOUT;
        // Both a timeout and an error still reach the main screen, with no splash ad kept.
        assertNull(launch().splashAd);
    }

    @Test
    public void splashAdErrorGoesToMainScreen() {
        TTAdNative.outcome = TTAdNative.Outcome.ERROR;
        assertNull(launch().splashAd);
    }

    @Test
    public void deviceInfoRunsOnTheAdSdk() throws Exception {
        // The calls below run against a fully launched main activity past the splash.
        launchPastSplash();
        // Every key and system name is hidden and decodes to nothing: all fields land on the one key "".
        JSONObject info = DeviceInfo.buildDeviceInfoJson(main);
        assertEquals(1, info.length());
        assertEquals(SessionManager.getInstance().getSessionId(), info.getString(""));
        assertEquals("", DeviceInfo.getMacAddress());
        assertEquals("", DeviceInfo.getNetworkSignal(main, 0));
        assertEquals(1, DeviceInfo.getDeviceType(main));
        assertEquals(Locale.getDefault().toLanguageTag(), DeviceInfo.getLocaleTag());
        assertEquals(-1f, DeviceInfo.getScreenBrightness(), 0f);
        assertEquals(-1, DeviceInfo.isAccessibilityEnabled());
        assertTrue(DeviceInfo.isScreenOn());
        assertEquals(-1, DeviceInfo.BatteryUtil.getChargingStatus(main));
        // These registrations and the cache save have no asserts; the test only needs them to
        // return without throwing.
        DeviceInfo.registerScreenReceiver(main);
        DeviceInfo.registerPackageReceiver(main);
        DeviceInfo.saveCacheInfo();
    }
}
