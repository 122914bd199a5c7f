/*
 * A tab item that inflates the app_tab layout into itself and shows a title and an icon in one of
 * two looks. The constructor only reads the title, the state and the two icons from attributes.
 * onFinishInflate, which runs after XML inflation, binds these values to the child views and
 * treats state 0 as selected. setXPercentage later switches the look, but only at the exact values
 * 0 and 1.
 */
package com.valdatro.fastqingbuts.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdatro.fastqingbuts.R;

/**
 * <pre>
 *     desc   : Tab条目控件
 * </pre>
 */
public class TabView extends FrameLayout {
    public String title;
    public int state;
    public TextView titleView;
    public ImageView iconView;
    public Drawable normalIcon;
    public Drawable selectedIcon;

    public TabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.app_tab, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        int indexCount = typedArray.getIndexCount();
        // Visits only the attributes actually present, so missing ones keep their defaults: title
        // and icons null, state 0.
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.TabView_tabTitle) {
                title = typedArray.getString(index);
            } else if (index == R.styleable.TabView_tabViewState) {
                state = typedArray.getInt(index, 0);
            } else if (index == R.styleable.TabView_tabNormalIcon) {
                normalIcon = typedArray.getDrawable(index);
            } else if (index == R.styleable.TabView_tabSelectedIcon) {
                selectedIcon = typedArray.getDrawable(index);
            }
        }
        typedArray.recycle();
    }

    /**
     * 根据当前线程选择刷新方式
     */
    public final void postInvalidateSafely() {
        // invalidate must be called on the UI thread; from any other thread postInvalidate queues
        // it there.
        if (Looper.myLooper() == Looper.getMainLooper()) invalidate();
        else postInvalidate();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The child views are found only here, so setXPercentage needs this step to have run
        // first.
        titleView = findViewById(R.id.tab_title);
        iconView = findViewById(R.id.tab_image);
        titleView.setText(title);
        // State 0 gives the theme colour and the selected icon; any other value gives gray and the
        // normal icon.
        titleView.setTextColor(getResources().getColor(state == 0 ? R.color.theme : R.color.gray));
        iconView.setImageDrawable(state == 0 ? selectedIcon : normalIcon);
    }

    public void setXPercentage(float xPercentage) {
        // Values between 0 and 1 are ignored, so the look flips only at the end of a swipe; here 1
        // means selected and 0 means normal, which is the reverse of how state is read.
        if (xPercentage == 0 || xPercentage == 1) {
            titleView.setTextColor(getResources().getColor(xPercentage == 1 ? R.color.theme : R.color.gray));
            iconView.setImageDrawable(xPercentage == 1 ? selectedIcon : normalIcon);
            postInvalidateSafely();
        }
    }
}
