/*
 * Sets the backend's ad flags in a @BeforeClass so they are in place before any launch in this
 * class. The test then plays two finished downloads back to back through the AdsDriver helpers. It
 * expects one ad dialog, and skipping that ad must start VideoActivity for the first row.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import backend.BackendServer;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Ads shown straight away, with no prompt first, as the backend's config (set before the app starts) asks. */
public class PromptlessAdsTest extends AdsDriver {
    @BeforeClass
    public static void adsWithoutPrompt() {
        // adsOn with adTip off selects ads that show at once, with no prompt first.
        BackendServer.adsOn = true;
        BackendServer.adTip = false;
    }

    @Test
    public void twoRowsPlayedAtOnceShowOneAdThenTheFirstPlays() {
        launchPastSplash();
        addLink(SAMPLE);
        addLink(DownloadTest.TRAILER);
        // The wait needs two tasks, both with status 2, and two drawn rows, so both play buttons
        // exist before they are tapped.
        waitUntil("two finished rows", () -> list.tasks.size() == 2 && list.tasks.stream().allMatch(task -> task.status == 2)
                && list.listView.getChildCount() == 2);
        passTime(1000);
        tap(list.listView.getChildAt(0).findViewById(R.id.btn_click));
        tap(list.listView.getChildAt(1).findViewById(R.id.btn_click));
        // The dialog must be showing and its text must contain "广告", so some other dialog cannot
        // satisfy the wait.
        waitUntil("the video ad", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("广告"));
        Dialog ad = ShadowDialog.getLatestDialog();
        tap(viewWithText(ad.getWindow().getDecorView(), "跳过"));
        assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
