/*
 * Android helpers for byte-size and duration text, data-partition storage figures, volume and
 * brightness changes, and dp conversion. Volume and brightness follow one model. A delta is added
 * either to the current level or to zero, then clamped, applied and returned as a fraction of
 * full. Both need getActivity to find an Activity behind the given context.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.WindowManager;

public class SystemUtil {

    /**
     * 格式化数据存储大小
     * @param size 大小(Byte)
     * @return 返回数据存储格式化后的字符串
     */
    public static String formatSize(long size) {
        // Thresholds step down from GB to MB to KB, and MB or KB values over 100 drop the decimal:
        // 150 MiB gives "150MB" and 1536 bytes gives "1.5KB". Sizes up to and including 1024 bytes
        // give "0KB" because the KB test is strictly greater.
        if(size >= 1073741824L) { // GB
            return String.format("%.1fGB", (float) (size * 1.0 / 1073741824L));
        } else if(size >= 1048576L) { // MB
            float formatted = (float) (size * 1.0 / 1048576L);
            return String.format(formatted > 100 ? "%.0fMB" : "%.1fMB", formatted);
        } else if(size > 1024L) { // KB
            float formatted = (float) (size * 1.0 / 1024L);
            return String.format(formatted > 100 ? "%.0fKB" : "%.1fKB", formatted);
        }
        return "0KB";
    }

    /**
     * 获取用户当前的 Activity
     */
    public static Activity getActivity(Context context) {
        if(context == null) {
            return null;
        } else if(context instanceof Activity){
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwraps wrapper contexts recursively until it reaches an Activity or a context that
            // is not a wrapper.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * 获取系统可用存储大小
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * 获取系统总存储大小
     */
    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /**
     * 获取已经用的存储大小
     */
    public static long getUsedStorage() {
        // Uses two separate StatFs reads, so the result can be off if storage changes between
        // them.
        return getTotalStorage() - getAvailableStorage();
    }

    /**
     * 时间戳格式化
     */
    public static String formatDuration(long duration) {
        String formatted = "";
        if(duration == 0) {
            formatted = "0:00";
        } else {
            // Duration is in milliseconds and hours wrap at 24, so whole days are dropped: 3725000
            // gives "1:02:05" and 65000 gives "1:05".
            long hour = (duration / (1000 * 60 * 60)) % 24;
            long min = (duration/(1000 * 60)) % 60;
            long sec = (duration/1000) % 60;
            if(hour > 0) {
                formatted += hour + ":";
                formatted += (String.valueOf(min).length() == 1) ? ("0" + min) : min;
            } else {
                formatted += min;
            }
            formatted += ":" + ((String.valueOf(sec).length() == 1) ? "0" + sec : sec);
        }
        return formatted;
    }

    /**
     * 音量调节
     */
    public static float adjustVolume(Context context, boolean anchor, float anchorVolume, AudioManager audioManager) {

        // Without an Activity behind the context, the volume is left alone and the delta is
        // returned unchanged.
        if(SystemUtil.getActivity(context) == null) {
            return anchorVolume;
        }

        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        // With anchor set, the delta is added to the current fraction. For example, max 15,
        // current 6 and delta 0.2 give 0.6, and index (int)(15*0.6)=9 is set.
        float baseVolume = anchor ? (float) (streamVolume * 1.0 / streamMaxVolume) : 0;

        baseVolume += anchorVolume;
        if(baseVolume >= 1) {
            baseVolume = 1;
        } else if (baseVolume <= 0) {
            baseVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                ((int) (streamMaxVolume * baseVolume)), AudioManager.FLAG_PLAY_SOUND);
        return baseVolume;
    }

    /**
     * 屏幕亮度调节
     */
    public static float adjustBrightness(Context context, boolean anchor, float anchorBrightness) {
        Activity activity = getActivity(context);
        if(activity == null) {
            return anchorBrightness;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        float baseBrightness = 0;
        if (anchor) {
            baseBrightness = attributes.screenBrightness;
            // A negative window brightness means the window follows the system, so the system
            // setting is read instead, on a 0 to 255 scale with 255 as the default.
            if (baseBrightness < 0) {
                // 窗口未设置亮度时读取系统亮度
                baseBrightness = (float) (Settings.System.getInt(activity.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, 255) * 1.0 / 255);
            }
        }
        baseBrightness += anchorBrightness;
        if(baseBrightness >= 1) {
            baseBrightness = 1;
        } else if (baseBrightness <= 0.05) {
            baseBrightness = 0.05f;
        }
        attributes.screenBrightness = baseBrightness;
        activity.getWindow().setAttributes(attributes);
        return baseBrightness;
    }

    /**
     * dp 转 pix
     */
    public static int dpToPx(final Context context, final int dp) {
        // The float result is truncated toward zero, not rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }


}
