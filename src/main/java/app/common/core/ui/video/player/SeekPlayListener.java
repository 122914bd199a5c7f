/*
 * Lets the user drag the playback bar. While dragging, player time events are ignored and the
 * controls stay up; on release, the player seeks to the chosen fraction if playback is ready.
 */
package app.common.core.ui.video.player;

import android.widget.SeekBar;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

/**
 * 播放进度条：拖动时显示时间，松开后定位播放
 */
public class SeekPlayListener implements SeekBar.OnSeekBarChangeListener {

    public VideoActivity activity;

    public SeekPlayListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.updateProgress(0, progress, true, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 拖动期间播放事件不再刷新进度
        activity.seeking = true;
        activity.controller.cancelHideControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.seeking = false;
        if (activity.playState == 2) {
            // Progress 25 seeks to 0.25 of the media. In any other playState no seek is made, and
            // the bar simply keeps the dragged value.
            activity.mediaPlayer.setPosition((float) (seekBar.getProgress() * 1.0 / 100), true);
        }
        activity.controller.scheduleHideControls();
    }
}
