/*
 * Schedules and cancels the auto-hiding of a video screen's control bar and its volume and
 * brightness panels. All three hide tasks run on one main-looper Handler. Each schedule call
 * removes its task before posting it again, so every call restarts the full delay instead of
 * adding a second timer. The show-panel calls keep at most one panel visible, and release clears
 * every pending task when the screen goes away.
 */
package app.common.core.ui.video.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

/**
 * 播放器控制栏：延时隐藏控制栏，音量、亮度面板的显示与延时隐藏
 */
public class PlayerController {

    // 控制栏无操作后隐藏的延时
    public static final long HIDE_CONTROLS_DELAY = 3000;
    // 音量、亮度面板无操作后隐藏的延时
    public static final long HIDE_PANEL_DELAY = 1500;

    public VideoActivity activity;
    /**
     * Bound to the main looper so the hide tasks can change views directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    public Runnable hideVolumeTask = new Runnable() {
        @Override
        public void run() {
            activity.seekAudioR.setVisibility(View.GONE);
        }
    };

    public Runnable hideBrightnessTask = new Runnable() {
        @Override
        public void run() {
            activity.seekBrightnessR.setVisibility(View.GONE);
        }
    };

    public PlayerController(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes any pending timer first, so that timer cannot fire another hide after this one.
     */
    public void hideControls() {
        handler.removeCallbacks(hideControlsTask);
        activity.setControlsVisible(false, activity.isPortrait(), "hideControls");
    }

    public void scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY);
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * 显示音量面板（同时收起亮度面板）
     */
    public void showVolumePanel() {
        // Both timers are cleared because a pending volume hide would otherwise close the panel
        // just shown. For example, a tap 1.4 s after the last change would see the panel vanish
        // 0.1 s later.
        handler.removeCallbacks(hideVolumeTask);
        handler.removeCallbacks(hideBrightnessTask);
        activity.seekBrightnessR.setVisibility(View.GONE);
        activity.seekAudioR.setVisibility(View.VISIBLE);
    }

    public void scheduleVolumeHide() {
        handler.removeCallbacks(hideVolumeTask);
        handler.postDelayed(hideVolumeTask, HIDE_PANEL_DELAY);
    }

    public void cancelVolumeHide() {
        handler.removeCallbacks(hideVolumeTask);
    }

    /**
     * 显示亮度面板（同时收起音量面板）
     */
    public void showBrightnessPanel() {
        handler.removeCallbacks(hideBrightnessTask);
        handler.removeCallbacks(hideVolumeTask);
        activity.seekAudioR.setVisibility(View.GONE);
        activity.seekBrightnessR.setVisibility(View.VISIBLE);
    }

    public void scheduleBrightnessHide() {
        handler.removeCallbacks(hideBrightnessTask);
        handler.postDelayed(hideBrightnessTask, HIDE_PANEL_DELAY);
    }

    public void release() {
        // A null token removes every callback and message on this handler, which covers all three
        // tasks.
        handler.removeCallbacksAndMessages(null);
    }
}
