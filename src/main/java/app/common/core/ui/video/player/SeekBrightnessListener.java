/*
 * Maps the brightness bar's 0 to 100 progress to a window brightness fraction and stores the
 * applied value in FileConstants. It shows the brightness panel with the same delayed hide as the
 * volume bar.
 */
package app.common.core.ui.video.player;

import android.widget.SeekBar;

import com.valdatro.fastqingbuts.activity.video.VideoActivity;

import app.util.SystemUtil;
import media.constants.FileConstants;

/**
 * 亮度进度条：进度即窗口亮度的百分比
 */
public class SeekBrightnessListener implements SeekBar.OnSeekBarChangeListener {

    public VideoActivity activity;

    public SeekBrightnessListener(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * VerticalSeekBar 的拖动经 setProgress 传来(fromUser 为 false)，所以每次变化都设置亮度
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 30 becomes 0.3, and the value stored below is whatever adjustBrightness
        // returns, not this input.
        float brightness = SystemUtil.adjustBrightness(activity, false, (float) (progress * 1.0 / 100));
        // 记下亮度，回到页面时恢复
        FileConstants.brightness = brightness;
        FileConstants.brightnessChanged = true;
        // 手势调节时面板由手势负责收起
        if (!activity.brightnessAdjusting) {
            activity.controller.showBrightnessPanel();
            activity.controller.scheduleBrightnessHide();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Goes through showBrightnessPanel, which cancels a pending hide, so the panel stays up
        // while the finger is down.
        activity.controller.showBrightnessPanel();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.controller.scheduleBrightnessHide();
    }
}
