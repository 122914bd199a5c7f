/*
 * Adds SAMPLE through AddActivity, then plays it from the download list row in VideoActivity while
 * BackendServer throttles the download. The player is driven by synthetic touch sequences, key
 * events and orientation changes. Runs of idle() act as the clock for playback and for hiding the
 * controls. restore puts back the shared statics the tests change: the rate limit, trial days, the
 * signed-in user and the stored brightness. stable() compares the downloaded file's size over half
 * a second to tell when a download has stopped growing.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

import com.valdatro.fastqingbuts.activity.AddActivity;
import com.valdatro.fastqingbuts.activity.LoginActivity;
import com.valdatro.fastqingbuts.activity.video.VideoActivity;
import com.valdatro.fastqingbuts.bean.Task;

import java.io.File;
import java.io.IOException;

import media.constants.FileConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCVout;

/** Cloud play while the download runs, local play after it, the player's controls and download panel. */
public class VideoTest extends AppDriver {
    /**
     * Served by the local backend; the full download is 614400 bytes, as the size checks below
     * expect.
     */
    static final String SAMPLE = "http://localhost:" + BackendServer.DEFAULT_PORT + "/files/s/0/sample.mp4";
    /**
     * Set by addSample, which every test calls before tapPlay or play.
     */
    ListView list;

    @After
    public void restore() {
        BackendServer.rateLimit = 256 * 1024;
        BackendServer.trialDays = 3;
        ShareSDK.signInUser = null;
        FileConstants.brightnessChanged = false;
        FileConstants.brightness = 0f;
    }

    @Test
    public void cloudPlayWhileDownloadingThenLocalPlay() {
        // The slow rate keeps the download still running when cloud play starts.
        BackendServer.rateLimit = 40 * 1024;
        addSample();
        waitUntil("the download under way", () -> screenText(list).contains("预计还需要"));
        ActivityController<VideoActivity> player = play(R.id.btn_cloud_play);
        VideoActivity v = player.get();
        View video = v.videoPlayer;
        assertEquals(SAMPLE, v.url);
        VLCVout vout = v.mediaPlayer.getVLCVout();
        // The video output is 320x200 in portrait and becomes 470x320 after rotating to landscape.
        assertEquals("320x200", vout.windowWidth + "x" + vout.windowHeight);
        Task row = (Task) list.getAdapter().getItem(0);
        // Opening the player pauses the list's task.
        waitUntil("the list's task paused", () -> !row.isStart);
        waitUntil("a second played", () -> v.currentTime.getText().toString().equals("0:01"));
        assertEquals("0:06", v.totalTime.getText().toString());

        tap(v.findViewById(R.id.pauseButton));
        long time = v.mediaPlayer.getTime();
        frames(60);
        // After 60 idle passes while paused, the play position has not moved.
        assertEquals(time, v.mediaPlayer.getTime());
        tap(v.findViewById(R.id.pauseButton));
        frames(60);
        assertTrue(v.mediaPlayer.getTime() > time);

        // Dragging the seek bar from near its start to 80% of its width lands at 0:05 of the 0:06
        // total.
        drag(v.seekPlay, 10, 5, v.seekPlay.getWidth() * 0.8f, 5, true);
        frames(2);
        assertEquals("0:05", v.currentTime.getText().toString());
        // A leftward drag from x 200 to 40, not lifted, shows the seek overlay with its target at
        // 0:00; the release below moves playback there.
        drag(video, 200, 100, 40, 100, false);
        assertEquals(View.VISIBLE, v.seekVideoR.getVisibility());
        assertEquals("0:00", v.seekVideoTime.getText().toString());
        touch(video, MotionEvent.ACTION_UP, 40, 100);
        frames(2);
        assertEquals(View.GONE, v.seekVideoR.getVisibility());
        assertTrue(v.mediaPlayer.getTime() < 100);
        // the time shown while seeking forward is where the video goes on release
        drag(video, 40, 100, 58, 100, false);
        String shown = v.seekVideoTime.getText().toString();
        touch(video, MotionEvent.ACTION_UP, 58, 100);
        frames(2);
        assertEquals(shown, v.currentTime.getText().toString());

        AudioManager audio = v.audioManager;
        // An upward drag at x 280 (the right side) sets the volume to 9, and the overlay hides
        // within 100 idle passes.
        drag(video, 280, 160, 280, 40, true);
        assertEquals(View.VISIBLE, v.seekAudioR.getVisibility());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        frames(100);
        assertEquals(View.GONE, v.seekAudioR.getVisibility());
        // One volume-down key press lowers the volume by one step, 9 to 8.
        key(v, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A downward drag at x 40 (the left side) adjusts brightness instead, to about 0.4.
        drag(video, 40, 40, 40, 160, true);
        assertEquals(View.VISIBLE, v.seekBrightnessR.getVisibility());
        assertEquals(0.4f, v.getWindow().getAttributes().screenBrightness, 0.02f);

        tap(v.findViewById(R.id.fullButton));
        rotate(player);
        assertEquals("470x320", vout.windowWidth + "x" + vout.windowHeight);
        assertEquals(View.VISIBLE, v.title.getVisibility());
        // While locked, the bars are hidden and a horizontal drag opens no seek overlay.
        tap(v.lock);
        assertEquals(View.GONE, v.top.getVisibility());
        assertEquals(View.GONE, v.bottom.getVisibility());
        drag(video, 100, 100, 300, 100, true);
        assertEquals(View.GONE, v.seekVideoR.getVisibility());
        tap(v.lock);
        assertEquals(View.VISIBLE, v.bottom.getVisibility());
        // Back in landscape does not finish the activity; the rotate that follows finds portrait
        // requested.
        key(v, KeyEvent.KEYCODE_BACK);
        assertFalse(v.isFinishing());
        rotate(player);
        assertTrue(v.isPortrait());

        // The panel shows paused because opening the player paused the list's task.
        assertEquals("已暂停", v.downloadTip.getText().toString());
        String before = v.downloadProgress.getText().toString();
        // Raising the rate before continuing lets the progress text change within the wait.
        BackendServer.rateLimit = 100 * 1024;
        tap(v.btnContinue);
        waitUntil("the download in the panel", () -> v.downloadTip.getText().toString().startsWith("预计还需要")
                && !v.downloadProgress.getText().toString().equals(before));
        tap(v.btnContinue);
        assertEquals("已暂停", v.downloadTip.getText().toString());
        File file = new File(v.getFilesDir(), "download/" + row.uuid + "/sample.mp4");
        // A second tap pauses the download again; once the file stops growing it must still be
        // short of 614400 bytes.
        waitUntil("the download stopped", () -> stable(file));
        assertTrue(file.length() < 614400);
        tap(v.btnContinue);
        waitUntil("the download done", () -> v.downloadInfo.getVisibility() == View.GONE);
        assertEquals(614400, file.length());
        tap(v.back);
        assertTrue(v.isFinishing());
        close(player, controller);

        player = play(R.id.btn_local_play);
        VideoActivity local = player.get();
        // Local play reads the finished file under download/<uuid>/ and shows no download panel.
        assertTrue(local.url.endsWith("/download/" + local.task.uuid + "/sample.mp4"));
        assertEquals(View.GONE, local.downloadInfo.getVisibility());
        waitUntil("local play", () -> local.currentTime.getText().toString().equals("0:01"));
        // the brightness set in the first player is where the next one's adjusting starts
        drag(local.videoPlayer, 40, 40, 40, 60, true);
        // A 20-pixel drag down from the 0.4 left by the first player brings brightness to about
        // 0.3.
        assertEquals(0.3f, local.getWindow().getAttributes().screenBrightness, 0.02f);
    }

    /** The player takes the download over while it is open; back in the list, the download it continued stops. */
    @Test
    public void downloadContinuedInThePlayerStopsBackInTheList() {
        BackendServer.rateLimit = 40 * 1024;
        addSample();
        ActivityController<VideoActivity> player = play(R.id.btn_cloud_play);
        VideoActivity v = player.get();
        tap(v.btnContinue);
        waitUntil("the download in the panel", () -> v.downloadTip.getText().toString().startsWith("预计还需要"));
        tap(v.back);
        close(player, controller);
        File file = new File(v.getFilesDir(), "download/" + v.task.uuid + "/sample.mp4");
        // After back and close, the file must stop growing short of its full size, and the list
        // row must show its task not started.
        waitUntil("the download stopped", () -> stable(file));
        assertTrue(file.length() < 614400);
        assertFalse(((Task) list.getAdapter().getItem(0)).isStart);
    }

    @Test
    public void cloudPlayShowsTheServersRefusalOrAsksForLogin() throws IOException {
        // A signed-in user with zero trial days makes the server refuse cloud play; the refusal
        // arrives as a toast and no activity starts.
        ShareSDK.signInUser = "trial-over";
        BackendServer.trialDays = 0;
        addSample();
        tapPlay(R.id.btn_cloud_play);
        assertTrue(ShadowToast.showedCustomToast("体验已结束，开通会员体验离线下载，在线云播功能。", R.id.tip));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // the server forgets the login: the core signs out and the login page opens
        BackendServer.stop();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        tapPlay(R.id.btn_cloud_play);
        open(controller, LoginActivity.class);
    }

    @Test
    public void endShowsControlsAndReplaysFocusLossPauses() {
        addSample();
        VideoActivity v = play(R.id.btn_local_play).get();
        // Waits for playState 2, which this wait treats as playing.
        waitUntil("playing", () -> v.playState == 2);
        // A tap hides the controls within 200 idle passes; by 450 the 6-second video has ended,
        // which brings them back with the pause image tagged "1" and the time at 0:06.
        touch(v.videoPlayer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v.videoPlayer, MotionEvent.ACTION_UP, 100, 100);
        frames(200);
        assertEquals(View.GONE, v.bottom.getVisibility());
        frames(250);
        assertEquals(View.VISIBLE, v.bottom.getVisibility());
        assertEquals("1", v.pauseImage.getTag());
        assertEquals("0:06", v.currentTime.getText().toString());
        tap(v.findViewById(R.id.pauseButton));
        waitUntil("playing again", () -> v.playState == 2);
        // Play after the end starts again from the beginning, under one second in.
        assertTrue(v.mediaPlayer.getTime() < 1000);
        frames(30);
        // Audio focus loss is delivered through the listener of the last focus request; the player
        // pauses and its position holds.
        shadowOf(v.audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        long time = v.mediaPlayer.getTime();
        frames(60);
        assertEquals("1", v.pauseImage.getTag());
        assertEquals(time, v.mediaPlayer.getTime());
    }

    // -- helpers --

    void addSample() {
        // The add button is tapped once before and once after signIn; only then is AddActivity
        // closed and the download list captured.
        launch();
        tap(controller.get().addImgRl);
        ActivityController<AddActivity> add = open(controller, AddActivity.class);
        add.get().addInput.setText(SAMPLE);
        tap(add.get().findViewById(R.id.add_button));
        signIn(add);
        tap(add.get().findViewById(R.id.add_button));
        close(add, controller);
        list = controller.get().findViewById(R.id.download_list_view);
    }

    void tapPlay(int button) {
        // The chosen button's visibility on the first row signals that the row is ready; the tap
        // itself goes to the row's btn_click.
        waitUntil("the play button", () -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(button).getVisibility() == View.VISIBLE);
        tap(list.getChildAt(0).findViewById(R.id.btn_click));
    }

    ActivityController<VideoActivity> play(int button) {
        tapPlay(button);
        return open(controller, VideoActivity.class);
    }

    static boolean stable(File file) {
        // True when the size did not change over 500 ms; an interrupt fails the test rather than
        // being ignored.
        long size = file.length();
        try { Thread.sleep(500); } catch (InterruptedException e) { throw new AssertionError(e); }
        return size == file.length();
    }

    static void frames(int n) {
        // n calls of idle() serve as a coarse clock for playback and timed UI changes.
        for (int i = 0; i < n; i++) idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void drag(View view, float x0, float y0, float x1, float y1, boolean lift) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Four evenly spaced moves follow the down event; for example, x from 200 to 40 passes
        // through 160, 120, 80 and 40.
        for (int i = 1; i <= 4; i++) touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        // Leaving the gesture open lets overlays be checked mid-drag; a later ACTION_UP touch
        // finishes it.
        if (lift) touch(view, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    static void key(VideoActivity video, int code) {
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** The device turns to the orientation the player asked for (the player handles the change itself). */
    static void rotate(ActivityController<VideoActivity> player) {
        // Anything other than the landscape request maps to portrait.
        boolean land = player.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        // configurationChange with a copy of the new configuration delivers the changed qualifiers
        // to the running player.
        player.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
    }
}
