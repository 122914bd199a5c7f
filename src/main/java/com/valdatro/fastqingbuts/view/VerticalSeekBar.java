/*
 * A seek bar drawn and driven vertically, with the minimum at the bottom. It measures with width
 * and height swapped and rotates its canvas, so the base class draws a horizontal bar turned
 * upright. Its own touch handling maps the touch Y position to progress and reports to a
 * VerticalSeekBarListener instead of the base listener. Any thumb set on it is dropped.
 */
package com.valdatro.fastqingbuts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * <pre>
 *     desc   : 垂直方向SeekBar
 * </pre>
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBarListener changeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 对视图进行垂直绘制
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Rotating by -90 turns the base bar's left-to-right axis into bottom-to-top; translating
        // by -height then moves the drawing back into bounds, with the start of the bar at the
        // bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * 重新定义View的大小，转换测量宽高
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped so the base sizes a horizontal bar whose length is this view's
        // height, and the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * 转换View的大小
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // h and w are swapped so the base lays out its track along the view's height.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar neither reacts to touches nor consumes them.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears about the start before the progress moves; progress changes
                // are reported only on move, so a tap without movement reports start and stop but
                // no change.
                notifyStartTracking();
                updateProgressFromTouch(event);
                // Calling onSizeChanged with the current size after each event, through the same
                // swap, makes the base refresh the bar's layout for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                notifyProgressChanged(getProgress(), true);
                // The parent is asked not to intercept only once the finger moves.
                disallowParentIntercept();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event);
                notifyStopTracking();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the progress from the last move.
                notifyStopTracking();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Every event is consumed while the bar is enabled.
        return true;
    }

    /**
     * 根据触摸点的纵坐标计算进度
     *
     * @param event 运动事件
     */
    public final void updateProgressFromTouch(MotionEvent event) {
        // E.g. height 200 with 10 padding top and bottom: a touch at y 60 gives (200-10-60)/180 ≈
        // 0.722, so with max 100 the progress becomes 72. Touches below y 190 clamp to 0, and
        // touches above y 10 clamp to full.
        int height = getHeight();
        int heightWithoutPadding = height - getPaddingBottom() - getPaddingTop();
        int bottomY = (int) event.getY();
        float progress;
        if (bottomY > height - getPaddingBottom()) {
            progress = 0;
        } else if (bottomY < getPaddingTop()) {
            progress = 1;
        } else {
            progress = (float) ((height - getPaddingBottom() - bottomY) * 1.0 / heightWithoutPadding);
        }
        setProgress((int) (progress * getMax()));
    }

    /**
     * This is an overload, not an override: the base OnSeekBarChangeListener setter is untouched,
     * and this listener is called only from this class's touch handling.
     */
    public void setOnSeekBarChangeListener(VerticalSeekBarListener listener) {
        this.changeListener = listener;
    }

    /**
     * 禁止父视图拦截SeekBar触摸事件
     */
    public final void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void notifyStartTracking() {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    public void notifyProgressChanged(float progress, boolean fromUser) {
        if (changeListener != null) {
            // Reports the bar's current progress as read from getProgress.
            changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    public void notifyStopTracking() {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Whatever drawable is passed in, the base receives null, so no thumb is ever drawn.
        super.setThumb(null);
    }

    /**
     * The callbacks mirror the base seek bar listener but pass this class; start and stop come
     * from down, up and cancel, and progress changes only from moves.
     */
    public interface VerticalSeekBarListener {
        void onStartTrackingTouch(VerticalSeekBar vSeekBar);

        void onStopTrackingTouch(VerticalSeekBar vSeekBar);

        void onProgressChanged(VerticalSeekBar vSeekBar, int progress, boolean fromUser);
    }
}
