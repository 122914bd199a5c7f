package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.AdManager;

import backend.BackendServer;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.valdatro.fastqingbuts.activity.AddActivity;
import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ui.dialog.ConfirmDialog;

/** The ad tests' steps, with the ad SDK stand-in put back after each. */
public abstract class AdsDriver extends AppDriver {
    static final String SAMPLE = "http://localhost:" + BackendServer.DEFAULT_PORT + "/files/s/0/sample.mp4";
    static final String SERIES = "magnet:?xt=urn:btih:3f6a1c2e9b8d4f70a5e6c1d2b3a4f5e6d7c8b9a0&dn=demo-series";

    MainActivity main;
    DownloadFragment list;

    @Before
    public void freshAdSdk() {
        // Each test's launch is a new process: the ad SDK is not yet initialised.
        AdManager.initialized = false;
    }

    @After
    public void adSdkDefaults() {
        TTAdNative.outcome = TTAdNative.Outcome.SUCCESS;
        TTAdNative.splashClickEye = false;
    }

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
        tap(main.addImgRl);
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
