/*
 * Turns player touch gestures into GestureCallback calls. Each gesture is classified on its first
 * scroll event as seek, volume or brightness and keeps that type until the next onDown resets it.
 * setScrollRange must be called before scrolling, since both sizes divide the scroll distances.
 */
package app.common.core.ui.video.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.util.SystemUtil;

/**
 * 播放器手势：横向滑动调节进度，右半边纵向滑动调节音量，左半边纵向滑动调节亮度，单击，长按
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    public static final int SCROLL_NONE = 0;
    public static final int SCROLL_SEEK = 1;
    public static final int SCROLL_VOLUME = 2;
    public static final int SCROLL_BRIGHTNESS = 3;

    // 横向划过整个滑动范围对应的视频时长(ms)
    public static final int SEEK_RANGE_TIME = 100 * 1000;
    // 音量、亮度每次至少调节 2%，不足时累积（进度条只保留整数百分比，太小的调节会被舍去）
    public static final float MIN_STEP = 0.02f;

    public Context context;
    public GestureCallback callback;
    public int scrollWidth;
    public int scrollHeight;
    public int scrollType = SCROLL_NONE;
    public float pendingDistance;

    public GestureHandler(Context context, GestureCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 设置滑动范围
     *
     * @param width  横向范围(px)，划过整个范围调节 SEEK_RANGE_TIME
     * @param height 纵向范围(dp)，划过整个范围调节 100% 的音量或亮度
     */
    public void setScrollRange(int width, int height) {
        this.scrollWidth = width;
        // The width is already in pixels; only the height is converted from dp.
        this.scrollHeight = SystemUtil.dpToPx(context, height);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Resets the type and any leftover distance so each touch is classified afresh.
        scrollType = SCROLL_NONE;
        pendingDistance = 0;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scrollType == SCROLL_NONE) {
            // Only the first scroll event decides; equal distances count as a seek, and the half
            // is judged on the screen width, not the view's.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                scrollType = SCROLL_SEEK;
            } else if (e1.getX() > context.getResources().getDisplayMetrics().widthPixels / 2f) {
                scrollType = SCROLL_VOLUME;
            } else {
                scrollType = SCROLL_BRIGHTNESS;
            }
            callback.onScrollStart();
        }

        if (scrollType == SCROLL_SEEK) {
            // 从按下处算起的横向距离换算成时间偏移
            callback.onSeekScroll((int) ((e2.getX() - e1.getX()) / scrollWidth * SEEK_RANGE_TIME));
            return true;
        }

        // 上滑为正，按本次滑动的距离调节
        pendingDistance += distanceY / scrollHeight;
        if (Math.abs(pendingDistance) < MIN_STEP) {
            return true;
        }
        if (scrollType == SCROLL_VOLUME) {
            callback.onVolumeScroll(pendingDistance);
        } else {
            callback.onBrightnessScroll(pendingDistance);
        }
        // Cleared after each delivery, so callbacks get increments rather than a running total.
        pendingDistance = 0;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callback.onTap();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        callback.onLongPress();
    }

    public interface GestureCallback {
        void onScrollStart();

        void onSeekScroll(int offsetMs);

        void onVolumeScroll(float distance);

        void onBrightnessScroll(float distance);

        void onTap();

        void onLongPress();
    }
}
