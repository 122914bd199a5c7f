package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.AdManager;

import backend.BackendServer;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.core.SessionManager;
import com.bytedance.sdk.openadsdk.core.device.DeviceInfo;
import com.valdatro.fastqingbuts.activity.AddActivity;
import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.video.VideoActivity;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import splash.clickeye.ClickEyeManager;
import ui.dialog.ConfirmDialog;

/** Job 23 (ads, with the backend's config turning them on) and job 25 (DeviceInfo on the ad SDK stand-in). */
public class AdsJobsTest extends AppDriver {
    static final String SAMPLE = "http://localhost:" + BackendServer.DEFAULT_PORT + "/files/s/0/sample.mp4";
    static final String SERIES = "magnet:?xt=urn:btih:3f6a1c2e9b8d4f70a5e6c1d2b3a4f5e6d7c8b9a0&dn=demo-series";

    MainActivity main;
    DownloadFragment list;

    @Before
    public void adsOn() {
        BackendServer.adsOn = true;
        // Each test's launch is a new process: the ad SDK is not yet initialised.
        AdManager.initialized = false;
    }

    @After
    public void adsOff() {
        BackendServer.adsOn = false;
        BackendServer.adType = 1;
        BackendServer.adNeedClick = false;
        TTAdNative.outcome = TTAdNative.Outcome.SUCCESS;
        TTAdNative.splashClickEye = false;
    }

    @Test
    public void splashAdShowsAndSkipGoesToMainScreen() {
        View skip = startToSplashAd();
        assertTrue(viewWithText(main.splashContainer, "广告").isShown());
        assertEquals(View.GONE, main.contentFrame.getVisibility());
        tap(skip);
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
        tap(viewWithText(ad.getWindow().getDecorView(), "跳过"));
        assertFalse(ad.isShowing());
        waitUntil("the chosen files downloading", () -> screenText(list.listView).contains("第01集.mp4")
                && screenText(list.listView).contains("第02集.mp4"));
    }

    @Test
    public void rewardAdBeforePlayThenPlayerOpensWhenClicked() {
        BackendServer.adType = 2;
        BackendServer.adNeedClick = true;
        launchPastSplash();
        addLink(SAMPLE);
        waitUntil("the task row", () -> list.tasks.size() == 1 && list.tasks.get(0).status == 2
                && list.listView.getChildCount() == 1);
        tap(list.listView.getChildAt(0).findViewById(R.id.btn_click));
        waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(((ConfirmDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString().contains("【底部按钮】"));
        Dialog ad = confirmForAd();
        assertNull(viewWithText(ad.getWindow().getDecorView(), "跳过"));
        tap(viewWithText(ad.getWindow().getDecorView(), "广告"));
        passTime(5000);
        assertFalse(ad.isShowing());
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void failedAdSaysSoAndNothingDownloads() {
        TTAdNative.outcome = TTAdNative.Outcome.ERROR;
        BackendServer.adNeedClick = true;
        main = launch();
        waitForList();
        pickSeries();
        // The ad loader tries four times, 300 ms apart, then gives up.
        passTime(2000);
        tap(((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton);
        assertTrue(ShadowToast.showedCustomToast("广告加载异常，请重试！", R.id.tip));
        passTime(1000);
        assertFalse(screenText(list.listView).contains("第01集.mp4"));
    }

    @Test
    public void splashCountdownEndsWithClickEyeMaterial() {
        TTAdNative.splashClickEye = true;
        startToSplashAd();
        passTime(3100);
        assertEquals(View.VISIBLE, main.contentFrame.getVisibility());
        assertSame(main.splashAd, ClickEyeManager.getInstance().splashAd);
        assertTrue(ClickEyeManager.getInstance().isShown());
    }

    @Test
    public void splashAdTimeoutGoesToMainScreen() {
        TTAdNative.outcome = TTAdNative.Outcome.TIMEOUT;
        assertNull(launch().splashAd);
    }

    @Test
    public void splashAdErrorGoesToMainScreen() {
        TTAdNative.outcome = TTAdNative.Outcome.ERROR;
        assertNull(launch().splashAd);
    }

    @Test
    public void deviceInfoRunsOnTheAdSdk() throws Exception {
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
        DeviceInfo.registerScreenReceiver(main);
        DeviceInfo.registerPackageReceiver(main);
        DeviceInfo.saveCacheInfo();
    }

    // --- helpers ---

    /** First launch with ads on: agrees, waits for the splash ad; answers its skip button. */
    View startToSplashAd() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tap(((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton);
        waitUntil("the splash ad", () -> viewWithText(main.splashContainer, "跳过 3") != null);
        return viewWithText(main.splashContainer, "跳过 3");
    }

    void launchPastSplash() {
        tap(startToSplashAd());
        waitForList();
    }

    void waitForList() {
        waitUntil("the task list", () -> main.contentFrame.getVisibility() == View.VISIBLE
                && main.getSupportFragmentManager().getFragments().size() > 0);
        list = (DownloadFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    void addLink(String link) {
        tap(main.leftImgRl0);
        ActivityController<AddActivity> add = open(controller, AddActivity.class);
        add.get().addInput.setText(link);
        tap(add.get().findViewById(R.id.add_button));
        if (!add.get().isFinishing()) {
            signIn(add);
            tap(add.get().findViewById(R.id.add_button));
        }
        close(add, controller);
    }

    /** Adds the magnet folder and taps 下载 in the picker (its videos are chosen): the ad prompt shows. */
    void pickSeries() {
        addLink(SERIES);
        waitUntil("the file picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_download) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_download));
        waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    /** Reads the prompt for a second (the ad is loaded and cached by then), taps 确定 and waits for the video ad. */
    Dialog confirmForAd() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        passTime(1000);
        tap(((ConfirmDialog) prompt).okButton);
        waitUntil("the video ad", () -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(screenText(ad.getWindow().getDecorView()).contains("广告"));
        return ad;
    }

    /** Lets the main looper's clock run on, frame by frame. */
    static void passTime(long ms) {
        for (long t = 0; t < ms; t += 16) idle();
    }

    static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
