/*
 * A ViewPager whose swipe paging can be switched off with the noScroll flag. The flag starts true,
 * so swiping stays off until setNoScroll(false) is called. While the flag is set, both touch hooks
 * return false: the pager neither takes touches from its children nor pages on a drag. Page
 * changes made from code through setCurrentItem still work either way.
 */
package com.valdatro.fastqingbuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ================================================
 * <pre>
 *     desc   : 自定义ViewPager，可以禁止左右滑动，用于禁止左右滑动左右的界面切换
 * </pre>
 * ================================================
 */
public class AppViewPager extends ViewPager {

    //是否禁止滑动
    public boolean noScroll = true;

    public AppViewPager(Context context) {
        super(context);
    }

    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll)
            //不拦截触摸事件
            return false;
        else
            /*为了不影响子元素的touch事件，需要注意在拦截事件的时候，
             我们应该首先调用super.onInterceptTouchEvent(event)。*/
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so it goes back to the parent to handle.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * The flag is read on every touch event, so a change applies from the next event onward.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
