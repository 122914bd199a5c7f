/*
 * Turns LibVLC player events into updates on the video activity. It moves playState through
 * loading, playable and finished, shows or hides the loading spinner, fills in the total length
 * and playback progress, and takes audio focus once playback starts. The pause button's tag
 * records what the user chose while loading, so the MediaChanged and Playing cases start the
 * player or pause it at once to match.
 */
package app.common.core.ui.video.player;

import android.media.AudioManager;
import android.view.View;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

import org.videolan.libvlc.MediaPlayer;

import app.util.SystemUtil;

/**
 * 播放器事件：播放状态、时间与进度显示到界面
 * playState: 1 加载中, 2 可播放/暂停, 3 已结束或出错(点击播放重新加载)
 */
public class PlayerEventListener implements MediaPlayer.EventListener {

    public VideoActivity activity;

    public PlayerEventListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.MediaChanged:
                // 重新加载的媒体按播放按钮的状态开始播放
                if (activity.playState == 1 && "0".equals(activity.pauseImage.getTag())) {
                    // Reached only while still loading and with the button tag "0"; with tag "1"
                    // the reloaded media is left unplayed.
                    activity.mediaPlayer.play();
                }
                break;
            case MediaPlayer.Event.Opening:
                activity.playState = 1;
                activity.loading.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.Event.Buffering:
                // The spinner follows the buffer fill: 42.5 shows it and 100 hides it.
                activity.loading.setVisibility(event.getBuffering() < 100f ? View.VISIBLE : View.GONE);
                break;
            case MediaPlayer.Event.LengthChanged:
                activity.totalTime.setText(SystemUtil.formatDuration(event.getLengthChanged()));
                break;
            case MediaPlayer.Event.Playing:
                activity.playState = 2;
                activity.loading.setVisibility(View.GONE);
                activity.audioManager.requestAudioFocus(activity.audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // 加载期间已点了暂停
                if ("1".equals(activity.pauseImage.getTag())) {
                    activity.mediaPlayer.pause();
                }
                break;
            case MediaPlayer.Event.TimeChanged:
                // 拖动进度时不刷新
                if (!activity.seeking) {
                    long time = event.getTimeChanged();
                    // The percent comes from the activity converting this same time value, so the
                    // bar and the clock stay in step.
                    activity.updateProgress(time, activity.timeToPercent(time), true, true);
                }
                break;
            case MediaPlayer.Event.EndReached:
                activity.playState = 3;
                activity.setPlaybackState(true, activity.playState);
                // Pins the bar to the media length and 100 percent, whatever time was last
                // reported.
                activity.updateProgress(activity.mediaPlayer.getLength(), 100, true, true);
                // Cancelling the pending hide keeps the controls on screen after the end, where
                // tapping play reloads the media.
                activity.controller.cancelHideControls();
                activity.setControlsVisible(true, activity.isPortrait(), "EndReached");
                break;
            case MediaPlayer.Event.EncounteredError:
                activity.playState = 3;
                // Hides the spinner here, since only Playing and a full Buffering hide it
                // otherwise.
                activity.loading.setVisibility(View.GONE);
                activity.setPlaybackState(true, activity.playState);
                break;
        }
    }
}
