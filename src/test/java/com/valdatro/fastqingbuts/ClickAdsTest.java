/*
 * Sets the backend to serve reward video ads that must be clicked, then checks two paths through
 * them. In the first, tapping a ready task's button brings a prompt and then an ad with no skip
 * control; tapping the ad and letting 5 s pass closes it and starts VideoActivity. In the second,
 * an ad that fails to load ends in an error toast, and the series' file never reaches the task
 * list. The backend flags are static and set once for the class, so every test launches against
 * the same ad config.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import backend.BackendServer;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.valdatro.fastqingbuts.activity.video.VideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.dialog.ConfirmDialog;

/** Reward video ads that must be clicked, as the backend's config (set before the app starts) asks. */
public class ClickAdsTest extends AdsDriver {
    @BeforeClass
    public static void clickedRewardAds() {
        // JUnit runs AppDriver's @BeforeClass before this one, so the backend is already up when
        // these static flags are set.
        BackendServer.adsOn = true;
        BackendServer.adType = 2;
        BackendServer.adNeedClick = true;
    }

    @Test
    public void rewardAdBeforePlayThenPlayerOpensWhenClicked() {
        launchPastSplash();
        addLink(SAMPLE);
        // Waits for both the task model and its one rendered row, because the button is looked up
        // on the list's child view.
        waitUntil("the task row", () -> list.tasks.size() == 1 && list.tasks.get(0).status == 2
                && list.listView.getChildCount() == 1);
        tap(list.listView.getChildAt(0).findViewById(R.id.btn_click));
        waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // The prompt has to point the user at the bottom button before the ad is shown.
        assertTrue(((ConfirmDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString().contains("【底部按钮】"));
        Dialog ad = confirmForAd();
        // No view reading 跳过 means the ad can't be skipped, so tapping it is the only way past it.
        assertNull(viewWithText(ad.getWindow().getDecorView(), "跳过"));
        tap(viewWithText(ad.getWindow().getDecorView(), "广告"));
        // After the click, 5000 ms of looper time are enough for the ad to close and the player to
        // be requested.
        passTime(5000);
        assertFalse(ad.isShowing());
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void failedAdSaysSoAndNothingDownloads() {
        // The outcome is static and must be set before launch, so the first ad load already fails.
        TTAdNative.outcome = TTAdNative.Outcome.ERROR;
        main = launch();
        waitForList();
        pickSeries();
        // The ad loader tries four times, 300 ms apart, then gives up.
        passTime(2000);
        tap(((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton);
        assertTrue(ShadowToast.showedCustomToast("广告加载异常，请重试！", R.id.tip));
        passTime(1000);
        // The list is read as on-screen text, so a row created anyway would fail the check.
        assertFalse(screenText(list.listView).contains("第01集.mp4"));
    }
}
