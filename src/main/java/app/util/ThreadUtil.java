package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具：后台定时执行，主线程延时执行
 */
public class ThreadUtil {

    /**
     * 在后台线程中延时 delay 秒后执行回调，之后每隔 interval 秒再执行，直到回调返回 false；
     * interval 为 0 时只执行一次
     * @param callback 回调，返回 true 表示继续执行
     * @param delay 首次执行前等待的秒数
     * @param interval 两次执行之间等待的秒数
     */
    public static void schedule(final ScheduleCallback callback, final float delay, final float interval) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(toMillis(delay));
                while (callback.run() && interval > 0) {
                    Thread.sleep(toMillis(interval));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "ThreadUtil-schedule");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 在主线程中延时 delay 秒后执行
     * @return 所用的 Handler，可用于取消
     */
    public static Handler runDelayed(Runnable runnable, float delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, toMillis(delay));
        return handler;
    }

    public static long toMillis(float seconds) {
        return (long) (seconds * 1000);
    }

    /**
     * 定时回调
     */
    public interface ScheduleCallback {
        /**
         * @return true 继续按间隔执行，false 结束
         */
        boolean run();
    }
}
