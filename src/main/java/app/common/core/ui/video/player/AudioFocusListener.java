/*
 * On full or transient loss of audio focus, calls the activity's setPlaybackState with true and
 * its current playState; focus gain and ducking losses are ignored.
 */
package app.common.core.ui.video.player;

import android.media.AudioManager;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

/**
 * 音频焦点：被其他应用占用时暂停播放
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public VideoActivity activity;

    public AudioFocusListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            activity.setPlaybackState(true, activity.playState);
        }
    }
}
