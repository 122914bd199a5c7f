/*
 * Sets BackendServer's latest-version answer before launching and follows MainActivity's update
 * dialog. In the first test the APK download fails, is retried, reports its progress and ends in
 * an installer intent; in the second it is cancelled mid-way. The flags passed to setLatestVersion
 * select a download dialog, a compulsory dialog that opens a web page, or a dialog for a disabled
 * version that exits the app. freshBackend stops and restarts the server after each test, so the
 * next one starts with it running on DEFAULT_PORT even if a test stopped it. shownDialog waits for
 * a showing dialog of a given class and returns it.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import backend.BackendServer;

import com.valdatro.fastqingbuts.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import ui.dialog.ConfirmDialog;
import ui.dialog.SingleButtonDialog;

/** The core's version check at start, the update dialog, the download with progress, the installer. */
public class UpdateTest extends AppDriver {
    @After
    public void freshBackend() throws IOException {
        BackendServer.stop();
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @Test
    public void newVersionDownloadsWithProgressThenInstalls() throws Exception {
        BackendServer.setLatestVersion("1.2.0", "1.0.0", "发现新版本1.2.0", false, false);
        MainActivity main = launch();
        ConfirmDialog dialog = shownDialog(ConfirmDialog.class);
        assertEquals("发现新版本1.2.0", dialog.messageView.getText().toString());
        // Stopping the server before ok makes the first download attempt fail, which the dialog
        // message shows, and no APK is left behind.
        BackendServer.stop();
        dialog.okButton.performClick();
        waitUntil("the failure", () -> dialog.messageView.getText().toString().equals("更新失败，请重试！"));
        // The file name's 204800 prefix matches the byte length asserted once the download
        // completes.
        File apk = new File(main.getFilesDir(), "update/204800_fastqingbuts-1.2.0.apk");
        assertFalse(apk.exists());
        BackendServer.start(BackendServer.DEFAULT_PORT);
        dialog.okButton.performClick();
        Set<String> shown = new LinkedHashSet<>();
        // Each poll adds the current message to an ordered set, recording every distinct text seen
        // until "更新完成！" appears; a repeated text makes add return false, which only defers the
        // check.
        waitUntil("the download", () -> shown.add(dialog.messageView.getText().toString()) && shown.contains("更新完成！"));
        // At least one intermediate percentage from 1 to 99 must have been shown; the pattern
        // matches neither 0% nor 100%.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("更新进度：[1-9][0-9]?%")));
        assertEquals(204800, apk.length());

        dialog.okButton.performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a file-provider content URI for the APK, not a file path.
        assertEquals("content://com.valdatro.fastqingbuts.fileprovider/update/204800_fastqingbuts-1.2.0.apk", install.getDataString());
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCancelledWhileDownloading() {
        BackendServer.setLatestVersion("1.2.0", "1.0.0", "发现新版本1.2.0", false, false);
        // The lower rate limit keeps the download running long enough for the cancel to arrive
        // while it is still under way.
        BackendServer.rateLimit = 64 * 1024;
        MainActivity main = launch();
        ConfirmDialog dialog = shownDialog(ConfirmDialog.class);
        dialog.okButton.performClick();
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        File apk = new File(main.getFilesDir(), "update/204800_fastqingbuts-1.2.0.apk");
        // Cancelling only closes the dialog; the download carries on and the file still reaches
        // its full 204800 bytes.
        waitUntil("the download in the background", apk::exists);
        idle();
        assertEquals(204800, apk.length());
    }

    @Test
    public void currentHomeCompulsoryAndDisabledVersions() {
        launch();
        // With no newer version set, this waits 1.5 s of wall time and then expects the latest
        // dialog not to be showing.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("the version check", () -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        BackendServer.setLatestVersion("1.2.0", "1.0.0", "请前往官网更新", true, true);
        MainActivity main = relaunch();
        ConfirmDialog dialog = shownDialog(ConfirmDialog.class);
        assertEquals("前往更新", dialog.okButton.getText().toString());
        dialog.cancelButton.performClick();
        // In the compulsory case cancel leaves the dialog open, so ok is the only way out.
        assertTrue(dialog.isShowing());
        dialog.okButton.performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals("http://localhost:" + BackendServer.DEFAULT_PORT + "/", home.getDataString());
        // Going to the web page downloads nothing, so no update directory is created.
        assertFalse(new File(main.getFilesDir(), "update").exists());

        BackendServer.setLatestVersion("2.0.0", "1.1.0", "当前版本已停用，请下载新版", false, false);
        main = relaunch();
        SingleButtonDialog disabled = shownDialog(SingleButtonDialog.class);
        assertEquals("当前版本已停用，请下载新版", ((TextView) disabled.findViewById(R.id.tv_message)).getText().toString());
        // Ok on the disabled-version dialog finishes the activity and kills the process.
        disabled.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    static <T extends Dialog> T shownDialog(Class<T> type) {
        waitUntil("the update dialog", () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
