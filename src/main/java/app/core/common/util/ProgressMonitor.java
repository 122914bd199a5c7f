/*
 * Polls App.isVisible from a scheduled task and posts onBackground to the main thread once for
 * each change from visible to hidden. The polling task owns lastVisible and lastVisibleTime.
 * released is volatile, so a release call from another thread stops both the polling and any
 * callback already posted.
 */
package app.core.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valdatro.fastqingbuts.App;

import app.util.ThreadUtil;

/**
 * 前后台监听：每秒检查一次应用是否可见(App.isVisible)，应用切到后台时在主线程回调
 */
public class ProgressMonitor {

    public Context context;
    public Callback callback;
    public Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean released = false;

    //上一次检查时应用是否可见
    public boolean lastVisible;
    //最后一次看到应用可见的时间(秒)
    public long lastVisibleTime;

    public ProgressMonitor(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.lastVisible = App.isVisible();
        this.lastVisibleTime = now();
    }

    /**
     * 创建并开始监听
     */
    public static ProgressMonitor create(Context context, Callback callback) {
        ProgressMonitor monitor = new ProgressMonitor(context, callback);
        ThreadUtil.schedule(monitor::check, 1, 1);
        return monitor;
    }

    /**
     * 检查一次前后台状态，释放后返回 false 结束检查
     */
    public boolean check() {
        if (released) {
            return false;
        }
        boolean visible = App.isVisible();
        long time = now();
        if (visible) {
            lastVisibleTime = time;
        } else if (lastVisible) {
            // Reached only on the first hidden check after a visible one, because later hidden
            // checks see lastVisible as false. The time is captured here because lastVisibleTime
            // can change before the main thread runs the post.
            final long visibleTime = lastVisibleTime;
            handler.post(() -> {
                // For example, if the app was seen visible at 120 s, the device then slept, and
                // the next check at 600 s finds it hidden, the callback gets 600 and 120.
                if (!released) {
                    callback.onBackground(time, visibleTime);
                }
            });
        }
        lastVisible = visible;
        return true;
    }

    public static long now() {
        // Whole seconds since boot, counting deep sleep, so a suspended check still shows the gap.
        return SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * 停止监听
     */
    public void release() {
        released = true;
    }

    /**
     * 切到后台回调
     */
    public interface Callback {
        /**
         * @param backgroundTime 发现应用在后台的时间(秒，开机起算)
         * @param lastVisibleTime 最后一次发现应用可见的时间(秒，开机起算)；两者相差较大说明检查曾被挂起(如设备休眠)，切到后台已有一段时间
         */
        void onBackground(long backgroundTime, long lastVisibleTime);
    }
}
