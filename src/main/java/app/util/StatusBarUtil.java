/*
 * Colors or hides the status bar and switches its icon darkness across Android versions. From
 * Lollipop on, the window's own status-bar color is used. On KitKat, a view of status-bar height
 * is added to the decor view, the content is padded below it, and the view is found again by id on
 * later calls. Icon darkness uses the light-status-bar flag from Marshmallow on, and on earlier
 * Lollipop releases it uses reflection on MIUI or Flyme fields chosen by RomUtil. The color and
 * transparency setters replace all system UI visibility flags, so setWindowDarkMode must run after
 * them or its flag is lost.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatro.fastqingbuts.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 修改状态栏颜色，支持4.4以上版本
 */
public class StatusBarUtil {

    /**
     * 获得状态栏大小
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the platform dimension is missing or the lookup throws, so the fake bar
        // gets a zero-height view rather than an exception.
        int result = 0;

        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;


    }

    /**
     * 设置状态栏背景颜色
     */
    public static void setStatusBarColor(Context context, int color) {

        // Only AppCompatActivity contexts are handled, and any other context, even a plain
        // Activity, is ignored.
        if(context instanceof AppCompatActivity) {
            setLollipopStatusBarColor(((AppCompatActivity) context).getWindow(), color);
        }
    }

    /**
     * 对5.0以上设置状态栏颜色，4.4使用假状态栏
     */
    public static void setLollipopStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor shows no effect while translucent status is set, so that flag is
            // cleared and bar background drawing is turned on first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // This replaces every visibility flag, including a light-status-bar flag set earlier.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE); // 必须添加
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFakeStatusBar(window, color, false);
        }
    }

    /**
     * 设置假的状态栏
     */
    public static void setFakeStatusBar(final Window window, final int color, final boolean isTranslucent) {
        final Context context = window.getContext();
        final int statusHeight = getStatusBarHeight(context);

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        final ViewGroup decorView = (ViewGroup) window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        if (contentView != null) {
            // Translucent mode leaves the content under the bar; otherwise the status-bar height
            // becomes the top padding, replacing any earlier padding on the content view.
            contentView.setPadding(0, isTranslucent ? 0 : statusHeight, 0, 0);
        }

        // 复用或创建假状态栏视图
        View fakeView = decorView.findViewById(R.id.fake_status_bar_view);
        // Looking the view up by id first keeps repeated calls from stacking several fake bars in
        // the decor view.
        if (fakeView != null) {
            fakeView.setBackgroundColor(color);
            if (fakeView.getVisibility() == View.GONE) {
                fakeView.setVisibility(View.VISIBLE);
            }
        } else {
            fakeView = new View(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    statusHeight);
            fakeView.setLayoutParams(layoutParams);
            fakeView.setBackgroundColor(color);
            fakeView.setId(R.id.fake_status_bar_view);
            decorView.addView(fakeView);
        }
    }

    /**
     * 设置Flyme状态栏是否显示黑色文字和icon
     */
    public static void setFlymeDarkIcon(final Window window, final boolean dark) {
        try {
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                field.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag's bit comes from a static field, so getInt takes null; the window's own
                // bits are then set or cleared one bit at a time, leaving the others as they were.
                int bit = field.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes only take effect once they are written back to the
                // window.
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            // Where LayoutParams lacks these fields, the lookup throws and the call only logs the
            // error.
            e.printStackTrace();
        }
    }

    /**
     * 设置小米状态栏是否显示黑色文字或icon
     */
    public static void setMiuiDarkIcon(final Window window, final boolean dark) {
        try {
            Class<?> clazz = window.getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask, so passing the flag as the mask and the flag
            // or 0 as the value sets or clears only that bit.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 设置状态栏Dark Mode
     */
    public static void setStatusBarDarkMode(Context context, boolean dark) {
        if(context instanceof Activity) {
            setWindowDarkMode(((Activity) context).getWindow(), dark);
        }
    }


    public static void setWindowDarkMode(final Window window, final boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons, so dark=true sets it, and the other
        // visibility bits read from the decor view are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android6.0以上使用系统的浅色状态栏标志
            final View decorView = window.getDecorView();
            int systemUI = decorView.getSystemUiVisibility();
            if (dark) {
                systemUI |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(systemUI);
            } else {
                systemUI &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(systemUI);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Marshmallow only the two vendor ROMs are handled; on other ROMs, and below
            // Lollipop, the call does nothing.
            switch (RomUtil.getRomType()) {
                case MIUI: // 小米
                    setMiuiDarkIcon(window, dark);
                    break;
                case Flyme:  // 魅族
                    setFlymeDarkIcon(window, dark);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置状态栏透明
     */
    public static void setTransparentStatusBar(Context context) {
        if(context instanceof Activity) {
            setTransparentWindow(((Activity) context).getWindow());
        }
    }

    /**
     * 让状态栏透明(沉浸式状态栏)
     */
    public static void setTransparentWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Layout fullscreen lets the content draw beneath the now transparent bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);  // 必须添加
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the fake bar is reused with the content padding removed, so the content
            // also sits under the bar.
            setFakeStatusBar(window, Integer.MIN_VALUE, true);
        }
    }
}
