/*
 * Plays a download task's video with LibVLC and shows that task's download state beside the
 * player, with controls to pause or resume the download. onCreate builds the controller and audio
 * focus listener, then setupPlayer reads the task and URL from the launching intent, listens for
 * "videoTask" broadcasts while the download is below 100%, wires the seek bars and gestures, and
 * calls loadMedia. Touches on the video pass through handleVideoTouch into a
 * GestureDetectorCompat, whose GestureHandler calls back into the scroll methods here. Those
 * callbacks and the touch-up branch share seeking, volumeAdjusting, brightnessAdjusting,
 * seekPosition, controlState and playState. setFullscreen switches orientation, and onDestroy
 * releases the player objects.
 */
package com.valdatro.fastqingbuts.activity.video;

import Android.Android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.valdatro.fastqingbuts.App;
import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.BaseActivity;
import com.valdatro.fastqingbuts.bean.Task;

import app.common.core.ui.video.player.AudioFocusListener;
import app.common.core.ui.video.player.GestureHandler;
import app.common.core.ui.video.player.LibVlcOptions;
import app.common.core.ui.video.player.PlayerController;
import app.common.core.ui.video.player.PlayerEventListener;
import app.common.core.ui.video.player.SeekAudioListener;
import app.common.core.ui.video.player.SeekBrightnessListener;
import app.common.core.ui.video.player.SeekPlayListener;

import media.constants.FileConstants;
import ui.dialog.Alert;
import app.util.JsonUtil;
import app.util.LoginHelper;
import app.util.SystemUtil;

import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoActivity extends BaseActivity implements GestureHandler.GestureCallback {

    @BindView(R.id.downloadProgress)
    public TextView downloadProgress;
    @BindView(R.id.downloadTip)
    public TextView downloadTip;
    @BindView(R.id.downloadProgressInfo)
    public RelativeLayout downloadProgressInfo;
    @BindView(R.id.downloadSpeed)
    public TextView downloadSpeed;
    @BindView(R.id.downloadInfo)
    public LinearLayout downloadInfo;
    @BindView(R.id.downloadPercent)
    public SeekBar downloadPercent;
    @BindView(R.id.continueButton)
    public ImageView btnContinue;
    @BindView(R.id.seekVideoTime)
    public TextView seekVideoTime;
    @BindView(R.id.seekVideoTimeR)
    public RelativeLayout seekVideoTimeR;
    @BindView(R.id.top)
    public RelativeLayout top;
    @BindView(R.id.bottom)
    public RelativeLayout bottom;
    @BindView(R.id.videoPlayerLayout)
    public RelativeLayout videoPlayerLayout;
    @BindView(R.id.loading)
    public RelativeLayout loading;
    @BindView(R.id.videoPlayer)
    public VLCVideoLayout videoPlayer;
    @BindView(R.id.lock)
    public ImageView lock;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.back)
    public RelativeLayout back;
    @BindView(R.id.fileName)
    public TextView fileName;
    @BindView(R.id.fileSize)
    public TextView fileSize;
    @BindView(R.id.pauseImage)
    public ImageView pauseImage;
    @BindView(R.id.currentTime)
    public TextView currentTime;
    @BindView(R.id.seekPlay)
    public SeekBar seekPlay;
    @BindView(R.id.totalTime)
    public TextView totalTime;
    @BindView(R.id.fullImage)
    public ImageView fullImage;
    @BindView(R.id.seekVideo)
    public SeekBar seekVideo;
    @BindView(R.id.seekVideoR)
    public RelativeLayout seekVideoR;
    @BindView(R.id.seekAudioIcon)
    public ImageView seekAudioIcon;
    @BindView(R.id.seekAudio)
    public SeekBar seekAudio;
    @BindView(R.id.seekAudioR)
    public RelativeLayout seekAudioR;
    @BindView(R.id.seekBrightnessIcon)
    public ImageView seekBrightnessIcon;
    @BindView(R.id.seekBrightness)
    public SeekBar seekBrightness;
    @BindView(R.id.seekBrightnessR)
    public RelativeLayout seekBrightnessR;
    /**
     * Replaced as a whole object by each full TaskReceiver update; toggleDownload and the pause
     * broadcast only change fields on it.
     */
    public Task task;
    /**
     * Passed to Media as a plain string once the download is complete, and as a parsed Uri
     * otherwise.
     */
    public String url;

    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;

    public TaskReceiver taskReceiver;
    /**
     * Set by the lock button; while true, ACTION_MOVE events never reach the gesture detector and
     * the landscape bottom bar stays hidden.
     */
    public boolean isLocked = false;

    public PlayerController controller;
    public AudioFocusListener audioFocusListener;

    public GestureDetectorCompat gestureDetector;
    public GestureHandler gestureListener;
    /**
     * 0 = controls hidden and 1 = shown, as set by setControlsVisible; onScrollStart moves 1 to 2
     * and any other non-zero value to 3; touch-up schedules a hide only in state 1.
     */
    public int controlState;
    /**
     * loadMedia sets this to 1; setPlaybackState only calls the player when given 2, and the pause
     * button reloads the media when it is 3.
     */
    public int playState;
    public boolean seeking;
    /**
     * Seek preview as a percentage (0 to 100), written by updateProgress and applied then reset to
     * 0 on touch-up.
     */
    public float seekPosition;
    /**
     * Each scroll handler sets its own flag and clears the other, so at most one of these two is
     * true.
     */
    public boolean volumeAdjusting;
    public boolean brightnessAdjusting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithBar(R.layout.video_activity, R.layout.app_common_bar, true);
        BaseActivity.setStatusBarColor(this, Color.BLACK);
        // Both objects are used later by the touch, key and destroy paths, so they are built
        // before setupPlayer wires any listeners.
        controller = new PlayerController(this);
        audioFocusListener = new AudioFocusListener(this);
        connectService();
        setupPlayer();
    }

    public final void setupPlayer() {
        Intent intent = getIntent();
        // Everything below reads task, so it must be parsed before any other step.
        task = JsonUtil.fromJson(intent.getStringExtra("task"), Task.class);

        url = intent.getStringExtra("url");

        // An incomplete download starts out shown as paused; the receiver is registered before the
        // broadcast goes out, so a broadcast sent in reply can still be caught.
        if (task.downloadProgress < 100f) {
            task.isStart = false;
            registerTaskReceiver();
            sendDownloadBroadcast();
        }
        updateTaskView();

        // Shared by the LibVLC options, the volume key and scroll handlers, and onDestroy.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        libVlc = new LibVLC(this, LibVlcOptions.buildOptions(this, audioManager));

        mediaPlayer = new MediaPlayer(libVlc);
        // Renders into the VLCVideoLayout with no DisplayManager, with subtitles enabled and a
        // TextureView.
        mediaPlayer.attachViews(videoPlayer, null, true, true);
        mediaPlayer.setEventListener(new PlayerEventListener(this));

        seekPlay.setOnSeekBarChangeListener(new SeekPlayListener(this));
        seekAudio.setOnSeekBarChangeListener(new SeekAudioListener(this));
        seekBrightness.setOnSeekBarChangeListener(new SeekBrightnessListener(this));

        gestureListener = new GestureHandler(this, this);
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        // The horizontal scroll range is the screen width; the second value is passed through
        // unchanged.
        gestureListener.setScrollRange(getScreenSize().x, 200);
        // Starts with controls visible, which sets controlState to 1, using the portrait layout
        // rules.
        setControlsVisible(true, true, "initVideo");
        //布局完成或横竖屏切换后按新的尺寸设置视频窗口
        videoPlayerLayout.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> updateVideoSize(isPortrait()));

        // Runs last so the event listener and the layout-change listener are already in place when
        // media is set.
        loadMedia();
    }

    public boolean isPortrait() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public final void sendDownloadBroadcast() {
        // Sends only the task uuid under action "downloadFragment"; only setupPlayer calls this,
        // and only for incomplete downloads.
        Intent intent = new Intent("downloadFragment");
        intent.putExtra("uuid", task.uuid);
        sendBroadcast(intent);
    }

    /**
     * 由播放位置获得播放百分比
     *
     * @param timeMs 视频时间
     * @return 进度条百分比
     */
    public int timeToPercent(long timeMs) {
        // Truncates toward zero, e.g. 50000 ms of a 200000 ms video gives 25; it returns 0 when
        // the player is missing or reports zero length.
        int percent = 0;
        if (timeMs != 0 && mediaPlayer != null && mediaPlayer.getLength() != 0) {
            percent = (int) (timeMs * 100.0 / mediaPlayer.getLength());
        }
        return percent;
    }

    /**
     * 由百分比获得时间
     *
     * @param percent 进度百分比
     */
    public long percentToTime(float percent) {
        // Inverse of timeToPercent, e.g. 25 percent of a 200000 ms video gives 50000 ms; it
        // returns 0 on zero percent or zero length.
        long timeMs = 0;
        if (percent != 0 && mediaPlayer != null && mediaPlayer.getLength() != 0) {
            timeMs = (long) (percent * mediaPlayer.getLength() * 1.0 / 100);
        }
        return timeMs;
    }

    /**
     * Exact equality with 100f marks a finished download; that branch hides all download info,
     * sets a 10dp margin and returns early.
     */
    public final void updateTaskView() {
        title.setText(task.fileName);
        fileName.setText(task.fileName);
        fileSize.setText(SystemUtil.formatSize(task.fileSize));

        if (task.downloadProgress == 100f) {
            downloadProgress.setVisibility(View.GONE);
            downloadSpeed.setVisibility(View.GONE);
            downloadInfo.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) downloadProgressInfo.getLayoutParams();
            params.bottomMargin = SystemUtil.dpToPx(this, 10);
            return;
        }

        // From here on the download is unfinished, so the info row is shown and the margin
        // collapses to 0.
        downloadInfo.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) downloadProgressInfo.getLayoutParams();
        params.bottomMargin = SystemUtil.dpToPx(this, 0);

        downloadPercent.setProgress((int) task.downloadProgress);

        // When the download is running, the tip is chosen in priority order: the task's own
        // message, then the exception text, then the connecting text when downloadSpeedTmp is 0,
        // then the remaining-time estimate from downloadTipTmp.
        if (!task.isStart) {
            downloadTip.setText("已暂停");
            btnContinue.setImageDrawable(getResources().getDrawable(R.mipmap.btn_continue));
            downloadSpeed.setVisibility(View.GONE);
        } else {
            String msg = "";
            if (!"".equals(task.message)) {
                msg = task.message;
            } else if (task.isException) {
                msg = "资源异常, 无法下载";
            } else if (task.downloadSpeedTmp == 0) {
                msg = "资源连接中";
            } else {
                msg = "预计还需要：" + task.downloadTipTmp;
            }
            downloadTip.setText(msg);
            btnContinue.setImageDrawable(getResources().getDrawable(R.mipmap.btn_zt));
            // Speed visibility follows downloadSpeed, which is a separate field from the
            // downloadSpeedTmp used to pick the tip.
            if (task.downloadSpeed == 0) {
                downloadSpeed.setVisibility(View.GONE);
            } else {
                downloadSpeed.setVisibility(View.VISIBLE);
                downloadSpeed.setText(task.downloadSpeedStr);
            }
        }

        // The percentage prints as a float, e.g. 42.5 shows as "已下载42.5%"; at 0 the text is
        // hidden.
        if (task.downloadProgress == 0) {
            downloadProgress.setVisibility(View.GONE);
        } else {
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setText("已下载" + task.downloadProgress + "%");
        }
    }

    public class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates are ignored until playerTaskUuid is non-empty; onClick sets it when the
            // continue button is pressed.
            if ("".equals(FileConstants.playerTaskUuid)) {
                return;
            }

            // A pause broadcast only flips isStart and the tip and icon, and leaves the rest of
            // the task as it was.
            boolean isPauseTask = intent.getBooleanExtra("isPauseTask", false);
            if (isPauseTask) {
                task.isStart = false;
                downloadTip.setText("已暂停");
                btnContinue.setImageDrawable(getResources().getDrawable(R.mipmap.btn_continue));
                return;
            }

            String taskJson = intent.getStringExtra("task");
            // The broadcast's task JSON replaces the whole task before the view is redrawn.
            task = JsonUtil.fromJson(taskJson, Task.class);
            refresh(VideoActivity.this);
        }
    }

    /**
     * Static wrapper that redraws the given activity's download views.
     */
    public static void refresh(final VideoActivity videoPlayerActivity) {
        videoPlayerActivity.updateTaskView();
    }

    public final void registerTaskReceiver() {
        taskReceiver = new VideoActivity.TaskReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("videoTask");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; a non-null
        // taskReceiver tells onDestroy to unregister it.
        ContextCompat.registerReceiver(this, taskReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void loadMedia() {
        // Resets the state to 1, so pause and resume leave the player alone until the state
        // becomes 2 again.
        this.playState = 1;
        Media media = null;
        if (task.downloadProgress == 100f) {
            media = new Media(libVlc, url);
        } else {
            media = new Media(libVlc, Uri.parse(url));
        }

        // Sizes the video window before the media is attached.
        updateVideoSize(isPortrait());
        mediaPlayer.setMedia(media);
        media.addOption(":network-caching=" + 300);
        media.addOption(":file-caching=" + 300);
        // Releases this local reference to the Media after handing it to the player, following
        // LibVLC's reference counting.
        media.release();
    }

    public final void updateVideoSize(boolean isPortrait) {
        int width = 0;
        int height = 0;

        // Portrait uses the layout's current size, which can be 0 before the first layout pass;
        // the layout-change listener calls this again once real sizes exist.
        if (isPortrait) {
            width = videoPlayerLayout.getWidth();
            height = videoPlayerLayout.getHeight();
        } else {
            Point screenSize = getScreenSize();
            width = screenSize.x;
            height = screenSize.y;
        }

        mediaPlayer.getVLCVout().setWindowSize(width, height);
        // The aspect ratio is the window size itself, e.g. "1920:1080" for a landscape screen of
        // that size; a scale of 0 lets VLC fit the video to the window.
        mediaPlayer.setAspectRatio(width + ":" + height);
        mediaPlayer.setScale(0f);
    }

    @OnClick({R.id.continueButton, R.id.back, R.id.pauseButton, R.id.fullButton, R.id.lock})
    public void onClick(View view) {
        if (view.getId() == R.id.continueButton) {
            // Makes TaskReceiver start accepting updates from this point on.
            FileConstants.playerTaskUuid = task.uuid;
            toggleDownload();
        } else if (view.getId() == R.id.back) {
            // Back in portrait leaves the screen; in landscape isPortrait() is false, so
            // setFullscreen(false) returns to portrait.
            if (isPortrait()) {
                finish();
            } else {
                setFullscreen(isPortrait());
            }
        } else if (view.getId() == R.id.pauseButton) {
            // Tag "0" means playing, so a press pauses; tag "1" resumes; state 3 then reloads the
            // media.
            setPlaybackState("0".equals(pauseImage.getTag()), playState);
            if (playState == 3) {
                loadMedia();
            }
        } else if (view.getId() == R.id.fullButton) {
            // Toggles the tag and icon; setFullscreen receives the current orientation, so
            // portrait goes to landscape and landscape goes back.
            boolean activated = "0".equals(fullImage.getTag());
            fullImage.setTag(activated ? "1" : "0");
            fullImage.setImageDrawable(getResources().getDrawable(activated ? R.mipmap.btn_normal_full : R.mipmap.btn_full));
            boolean isPortrait = isPortrait();
            setFullscreen(isPortrait);
            // Only after entering landscape is the hide of the now-visible controls scheduled.
            if (isPortrait) {
                controller.scheduleHideControls();
            }
        } else if (view.getId() == R.id.lock) {
            // Tag "0" means unlocked, so a press locks and hides the top and bottom bars; a second
            // press restores them.
            isLocked = "0".equals(lock.getTag());
            lock.setTag(isLocked ? "1" : "0");
            lock.setImageDrawable(getResources().getDrawable(isLocked ? R.mipmap.lock : R.mipmap.unlock));
            bottom.setVisibility(isLocked ? View.GONE : View.VISIBLE);
            top.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Pausing updates the view first and then calls pauseDownload; starting shows the task as
     * running at once, then undoes that if startDownload's JSON reply says so.
     */
    public final void toggleDownload() {
        if (task.isStart) {
            task.isStart = false;
            updateTaskView();
            Android.pauseDownload(task.uuid);
        } else {
            task.message = "";
            task.isException = false;
            task.isStart = true;
            updateTaskView();
            JSONObject jsonObject = JsonUtil.toJsonObject(Android.startDownload(task.uuid, false));
            // A reply that does not parse into JSON reverts the task to paused.
            if (jsonObject == null) {
                task.isStart = false;
                updateTaskView();
                return;
            }

            int code = jsonObject.optInt("Code");
            // Code -20000 reverts the task and opens the login flow.
            if (code == -20000) {
                task.isStart = false;
                updateTaskView();
                LoginHelper.startLogin(this);
                return;
            }

            String message = jsonObject.optString("Message");
            // Code -10001 keeps the returned Message as the task's tip instead of showing an
            // alert.
            if (code == -10001) {
                task.message = message;
                task.isStart = false;
                updateTaskView();
                return;
            }
            // Any other code except 0 and -2 shows an alert and reverts; 0 and -2 leave the
            // download running.
            if (code != 0 && code != -2) {
                Alert.showError(message);
                task.isStart = false;
                updateTaskView();
            }
        }
    }

    @OnTouch(R.id.videoPlayer)
    public boolean onTouch(View v, MotionEvent event) {
        return handleVideoTouch(v, event);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (isPortrait()) {
            super.onBackPressed();
        } else {
            setFullscreen(false);
        }
    }

    public final boolean handleVideoTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.videoPlayer) {
            // On release, only one active gesture is finished, checked in order: brightness, then
            // volume, then seek; with none active, visible controls get a scheduled hide.
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (brightnessAdjusting) {
                    brightnessAdjusting = false;
                    controller.scheduleBrightnessHide();
                } else if (volumeAdjusting) {
                    volumeAdjusting = false;
                    controller.scheduleVolumeHide();
                } else if (seeking) {
                    seeking = false;
                    // The seek is applied only while the state is 2, e.g. seekPosition 37.5
                    // becomes 0.375 for setPosition with fast seeking, and playback resumes.
                    if (playState == 2) {
                        float position = (float) (seekPosition * 1.0 / 100);
                        mediaPlayer.setPosition(position, true);
                        setPlaybackState(false, playState);
                    }
                    // fromSystem true hides the seek overlay and keeps the previewed time on the
                    // bars.
                    updateProgress(0, seekPosition, false, true);
                    seekPosition = 0F;
                    controller.scheduleHideControls();
                } else if (controlState == 1) controller.scheduleHideControls();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch on hidden controls cancels any pending hide and shows them at once.
                if (controlState == 0) {
                    controller.cancelHideControls();
                    setControlsVisible(true, isPortrait(), "ACTION_DOWN");
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // When locked, returning here keeps moves away from the detector, so no scroll
                // callback fires.
                if (isLocked)
                    return true;
            }
        }
        // All other events, including the release just handled, still reach the gesture detector.
        return this.gestureDetector.onTouchEvent(event);
    }

    public void updateProgress(long time, float position, boolean justSetText, boolean fromSystem) {
        // Stored so that touch-up can apply the last previewed position.
        this.seekPosition = position;
        // A time of 0 means the caller sent only a percentage, so the time is derived from it.
        if (time == 0) {
            time = percentToTime(position);
        }
        String timeStr = SystemUtil.formatDuration(time);
        currentTime.setText(timeStr);
        seekVideoTime.setText(timeStr);
        seekPlay.setProgress((int) position);
        seekVideo.setProgress((int) position);
        // justSetText leaves the overlay as it is; otherwise user seeks show it and system updates
        // hide it.
        if (!justSetText) {
            seekVideoR.setVisibility(fromSystem ? View.GONE : View.VISIBLE);
            seekVideoTimeR.setVisibility(fromSystem ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The player is only called when state is 2, but the icon and the tag that onClick reads ("1"
     * paused, "0" playing) always change.
     */
    public void setPlaybackState(boolean isPause, int state) {
        if (isPause) {
            if (state == 2) {
                mediaPlayer.pause();
            }
            pauseImage.setTag("1");
            pauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_play_video));
        } else {
            if (state == 2) {
                mediaPlayer.play();
            }
            pauseImage.setTag("0");
            pauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_pasuse_video));
        }
    }

    public void setControlsVisible(boolean visible, boolean isPortrait, String type) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        // Collapses to 0 or 1, which discards any 2 or 3 set by onScrollStart.
        this.controlState = visibility == View.VISIBLE ? 1 : 0;

        // In portrait only the bottom bar follows visible; back, file name and the download panel
        // stay shown, and the download info only while incomplete.
        if (isPortrait) {
            back.setVisibility(View.VISIBLE);
            bottom.setVisibility(visibility);
            title.setVisibility(View.GONE);
            lock.setVisibility(View.GONE);
            fileName.setVisibility(View.VISIBLE);
            downloadProgressInfo.setVisibility(View.VISIBLE);
            if (task.downloadProgress == 100f) {
                downloadInfo.setVisibility(View.GONE);
            } else {
                downloadInfo.setVisibility(View.VISIBLE);
            }
        } else {
            back.setVisibility(visibility);
            // In landscape the bottom bar stays hidden while locked, even when the other controls
            // show.
            bottom.setVisibility(isLocked ? View.GONE : visibility);
            title.setVisibility(visibility);
            lock.setVisibility(visibility);
            fileName.setVisibility(View.GONE);
            downloadProgressInfo.setVisibility(View.GONE);
            downloadInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the current orientation: true switches to landscape and false to portrait.
     */
    public final void setFullscreen(boolean portrait) {
        controller.cancelHideControls();
        // Sizes for the orientation being left; the layout-change listener resizes again after
        // rotation.
        updateVideoSize(portrait);
        bottom.setVisibility(View.VISIBLE);
        top.setVisibility(View.VISIBLE);
        // Landscape uses 30dp panel margins, a 5dp top margin, a 40dp bar and a full-height
        // player, and shows the controls; portrait uses 7dp, 0, 30dp and a 200dp player, and hides
        // them.
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekAudioR.getLayoutParams();
            params.topMargin = SystemUtil.dpToPx(this, 30);
            params = (RelativeLayout.LayoutParams) seekBrightnessR.getLayoutParams();
            params.topMargin = SystemUtil.dpToPx(this, 30);
            params = (RelativeLayout.LayoutParams) top.getLayoutParams();
            params.topMargin = SystemUtil.dpToPx(this, 5);
            params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            params.height = SystemUtil.dpToPx(this, 40);
            LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) videoPlayerLayout.getLayoutParams();
            playerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            setControlsVisible(true, false, "SCREEN_ORIENTATION_LANDSCAPE");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekAudioR.getLayoutParams();
            params.topMargin = SystemUtil.dpToPx(this, 7);
            params = (RelativeLayout.LayoutParams) seekBrightnessR.getLayoutParams();
            params.topMargin = SystemUtil.dpToPx(this, 7);
            params = (RelativeLayout.LayoutParams) top.getLayoutParams();
            params.topMargin = 0;
            params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            params.height = SystemUtil.dpToPx(this, 30);
            LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) videoPlayerLayout.getLayoutParams();
            playerParams.height = SystemUtil.dpToPx(this, 200);
            setControlsVisible(false, true, "SCREEN_ORIENTATION_PORTRAIT");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing 2 makes the player call happen whatever the current playState is.
        setPlaybackState(false, 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 2 here likewise always pauses the player when the screen leaves the foreground.
        setPlaybackState(true, 2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Work runs only when focus is gained, not when it is lost.
        if (!hasFocus) {
            return;
        }
        App.setVideoPlaying(true);
        App.setVisible(true);
        checkClipboardUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if the download was incomplete at startup.
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }

        // Views are detached before the player is released, and the player before the LibVLC
        // instance it was built from.
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        libVlc.release();
        audioManager.abandonAudioFocus(audioFocusListener);
        controller.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and handled on key up
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both volume keys are handled on release so that this screen's own volume panel updates.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustVolume(false);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustVolume(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void adjustVolume(boolean isUp) {
        // Steps STREAM_MUSIC by one, e.g. max 15 and current 7 going up gives 8, progress 0.533
        // and a seek bar value of 53.
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (isUp) {
            currentVolume++;
        } else {
            currentVolume--;
        }
        float progress = (float) (currentVolume * 1.0 / maxVolume);
        seekAudioR.setVisibility(View.VISIBLE);
        seekAudio.setProgress((int) (progress * 100));
        // Cancelling and then scheduling restarts the hide delay on each key press.
        controller.cancelVolumeHide();
        controller.scheduleVolumeHide();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void onVolumeScroll(float distance) {
        boolean isAtLowest = seekAudio.getProgress() == 0;
        // Distance is a fraction added to the bar's fraction, e.g. bar 40 plus 0.05 gives 0.45
        // before SystemUtil adjusts it.
        float progress = (float) (distance + seekAudio.getProgress() * 1.0 / 100);
        progress = SystemUtil.adjustVolume(this, isAtLowest, progress, audioManager);
        // Only the first call of a gesture switches the mode and opens the panel; touch-up clears
        // the flag.
        if (!volumeAdjusting) {
            volumeAdjusting = true;
            brightnessAdjusting = false;
            controller.showVolumePanel();
        }
        seekAudio.setProgress((int) (progress * 100));
    }

    @Override
    public void onSeekScroll(int offsetMs) {
        // The first call of a seek gesture cancels the control hide and pauses if playing;
        // touch-up resumes playback.
        if (!seeking) {
            seeking = true;
            controller.cancelHideControls();
            if (playState == 2) {
                setPlaybackState(true, playState);
            }
        }
        long time = mediaPlayer.getTime() + offsetMs;
        // Clamped to the video, e.g. 10000 ms with an offset of -15000 gives 0.
        if (time < 0) {
            time = 0;
        } else if (time > mediaPlayer.getLength()) {
            time = mediaPlayer.getLength();
        }
        float position = timeToPercent(time);
        updateProgress(time, position, false, false);
    }

    @Override
    public void onScrollStart() {
        // Hidden controls stay at 0; visible ones move 1 to 2, and any later state becomes 3 and
        // hides the controls.
        if (controlState == 0) {
            return;
        } else if (controlState == 1) {
            controlState = 2;
        } else {
            controlState = 3;
            controller.hideControls();
        }
    }

    @Override
    public void onBrightnessScroll(float distance) {
        boolean isAtLowest = seekBrightness.getProgress() == 0;
        float progress = (float) (distance + seekBrightness.getProgress() * 1.0 / 100);

        // The adjusted brightness is also stored in FileConstants along with a changed flag.
        progress = SystemUtil.adjustBrightness(this, isAtLowest, progress);
        FileConstants.brightness = progress;
        FileConstants.brightnessChanged = true;

        // Same first-call rule as onVolumeScroll, with the roles of the two flags swapped.
        if (!brightnessAdjusting) {
            volumeAdjusting = false;
            brightnessAdjusting = true;
            controller.showBrightnessPanel();
        }

        seekBrightness.setProgress((int) (progress * 100));
    }

    /**
     * Taps do nothing here; ACTION_DOWN in handleVideoTouch already shows hidden controls.
     */
    @Override
    public void onTap() {

    }

    @Override
    public void onLongPress() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and the item still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Clears the playing flag that onWindowFocusChanged sets, before the screen closes.
        App.setVideoPlaying(false);
        super.finish();
    }

}
