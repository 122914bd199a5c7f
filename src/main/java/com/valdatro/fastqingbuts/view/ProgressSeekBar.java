/*
 * A seek bar for display only. The constructor turns off clicking, focus and the enabled state, so
 * the user cannot drag it, while progress can still be set from code.
 */
package com.valdatro.fastqingbuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <pre>
 *     desc   : 自定义进度SeekBar
 * </pre>
 */
public class ProgressSeekBar extends androidx.appcompat.widget.AppCompatSeekBar implements View.OnTouchListener {

    public ProgressSeekBar(Context context) {
        this(context, null);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //不可点击
        setClickable(false);
        //不可用
        setEnabled(false);
        //不可操作
        setFocusable(false);
    }

    /**
     * Consumes every touch, but only takes effect when this object is registered with
     * setOnTouchListener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
