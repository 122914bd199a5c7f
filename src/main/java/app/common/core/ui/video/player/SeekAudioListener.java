/*
 * Maps the volume bar's 0 to 100 progress onto the music stream volume. It keeps the volume panel
 * shown while the value changes and lets it hide after the panel delay.
 */
package app.common.core.ui.video.player;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

/**
 * 音量进度条：进度即媒体音量的百分比
 */
public class SeekAudioListener implements SeekBar.OnSeekBarChangeListener {

    public VideoActivity activity;

    public SeekAudioListener(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * VerticalSeekBar 的拖动经 setProgress 传来(fromUser 为 false)，所以每次变化都设置音量
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AudioManager audioManager = activity.audioManager;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Progress is scaled to the stream's steps and rounded: with a maximum of 15, progress 50
        // gives 750 / 100 = 7.5, which is set as 8.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                Math.round(maxVolume * progress / 100f), AudioManager.FLAG_PLAY_SOUND);
        // 手势调节时面板由手势负责收起
        if (!activity.volumeAdjusting) {
            activity.controller.showVolumePanel();
            activity.controller.scheduleVolumeHide();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Showing the panel also cancels any pending hide, so it stays up for the whole drag until
        // onStopTrackingTouch restarts the timer.
        activity.controller.showVolumePanel();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.controller.scheduleVolumeHide();
    }
}
