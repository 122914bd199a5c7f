/*
 * Starts the login screen, runs the logout sequence, tracks live activities so the app can close
 * them all and exit, and opens a group-join link in an installed chat app. trackActivities must be
 * registered before any activity is created. If it is registered later, exitApp finishes only the
 * activities created after that point.
 */
package app.util;

import Android.Android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.valdatro.fastqingbuts.activity.LoginActivity;

import media.constants.FileConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录、退出登录与退出应用
 */
public class LoginHelper {

    /**
     * 应用当前打开的 Activity，由 trackActivities 登记
     */
    public static final List<Activity> activities = new ArrayList<>();

    /**
     * 前往登录页
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK
            // throws AndroidRuntimeException, so application and service contexts get the flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 服务端通知已退出登录：和设置页的退出登录一样，清空下载列表，核心退出登录，我的页面回到未登录状态
     */
    public static void logout(Context context) {
        Intent downloadIntent = new Intent("downloadFragment");
        downloadIntent.putExtra(FileConstants.clearTasksExtra, "");
        // setPackage limits both broadcasts to this app's own receivers.
        downloadIntent.setPackage(context.getPackageName());
        context.sendBroadcast(downloadIntent);

        // Runs between the two broadcasts: the download list is told to clear first, and the
        // profile page is told only afterwards.
        Android.loginOut();

        Intent profileIntent = new Intent("profile_fragment");
        profileIntent.putExtra("loginOut", true);
        profileIntent.setPackage(context.getPackageName());
        context.sendBroadcast(profileIntent);
    }

    /**
     * 退出应用：关闭应用打开的全部 Activity，再结束进程
     */
    public static void exitApp() {
        // Works on a copy because onActivityDestroyed removes entries from the shared list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The process is killed right after finishing is requested, without waiting for the
        // activities to be destroyed.
        Process.killProcess(Process.myPid());
    }

    /**
     * 登记应用的 Activity：创建时加入，销毁时移除。需在第一个 Activity 创建前调用
     */
    public static void trackActivities(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * 是否安装了手机QQ
     */
    public static boolean isQqInstalled(Context context) {
        try {
            // Flag 0 asks only whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 通过手机QQ加入QQ群
     * @param key 群的 key
     */
    public static void joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app can open the link, startActivity throws ActivityNotFoundException,
        // so callers can check isQqInstalled first.
        context.startActivity(intent);
    }
}
