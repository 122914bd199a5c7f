/*
 * Drives MainActivity under Robolectric through the agreement dialog on first launch and through
 * the main screen's tab bar. The first test builds the activity twice: cancelling the first dialog
 * must finish the activity, kill the process and store no USER_AGREEMENT key, so the second build
 * shows a new dialog. Agreeing there stores the key, and relaunch() afterwards must create no
 * dialog at all. The second test checks each tab's pager index, title and bar icons, then sends a
 * back key and expects the app to finish and kill its process.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;

import app.util.SpaceStorage;

import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.profile.ProfileAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import ui.dialog.ConfirmDialog;

/** The first launch with its agreement, the next launch, the main screen's tabs and back. */
public class LaunchTest extends AppDriver {

    @Test
    public void firstLaunchAsksForTheAgreementAndTheNextLaunchDoesNot() {
        // Clearing Robolectric's record of killed processes first means wasKilled below can only
        // see the kill caused by the cancel tap in this test.
        ShadowProcess.clearKilledProcesses();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // each link in the text opens its agreement page
        Spanned text = (Spanned) dialog.messageView.getText();
        // getSpans over the whole text collects every clickable link, and exactly two are
        // expected, one per agreement page.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(dialog.messageView);
            // getNextStartedActivity takes the intent recorded by this click off the queue, so
            // each loop pass checks only its own link's intent.
            Intent page = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(ProfileAgreementActivity.class.getName(), page.getComponent().getClassName());
            String word = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            // The link's covered text decides the expected flag: the span over "用户协议" must send 1
            // and the other link 2; a missing extra reads as the default 0 and fails both.
            assertEquals("用户协议".equals(word) ? 1 : 2, page.getIntExtra("flag", 0));
        }
        // cancel exits the app and stores nothing
        tap(dialog.cancelButton);
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(SpaceStorage.contains(controller.get(), "USER_AGREEMENT"));

        // so the next launch asks again; agree stores the flag, the splash waits for the core, the main screen shows
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConfirmDialog again = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // assertNotSame shows the second build created its own dialog rather than finding the
        // first one again.
        assertNotSame(dialog, again);
        tap(again.okButton);
        assertTrue(SpaceStorage.contains(controller.get(), "USER_AGREEMENT"));
        // Just after agreeing, the splash logo is still up; the wait below polls until
        // contentFrame is visible, and only then must the logo be gone.
        assertEquals(View.VISIBLE, controller.get().logoLayout.getVisibility());
        waitUntil("the main screen", () -> controller.get().contentFrame.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().logoLayout.getVisibility());

        // the launch after that has no dialog
        Dialog last = ShadowDialog.getLatestDialog();
        MainActivity next = relaunch();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, next.actionBarLayout.getVisibility());
    }

    @Test
    public void mainScreenTabsShowTheirBarAndTitleAndBackExits() {
        MainActivity activity = launch();
        assertEquals("下载中心", activity.titleTv.getText().toString());
        assertEquals(View.VISIBLE, activity.addImgRl.getVisibility());

        tap(activity.tabSearch);
        // Tabs map to pager items in order: download center 0, search 1, profile 2.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("搜索资源", activity.titleTv.getText().toString());
        assertEquals(View.GONE, activity.addImgRl.getVisibility());
        assertEquals(View.VISIBLE, activity.homeRl.getVisibility());

        tap(activity.tabProfile);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("我的", activity.titleTv.getText().toString());
        assertEquals(View.INVISIBLE, activity.leftBar.getVisibility());

        tap(activity.tabDownloadCenter);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("下载中心", activity.titleTv.getText().toString());
        assertEquals(View.VISIBLE, activity.clearImg.getVisibility());

        // Cleared again so that wasKilled reflects only the back key sent below.
        ShadowProcess.clearKilledProcesses();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
