/*
 * Sets up app-wide services when the process starts and tracks whether one of the app's own
 * screens is showing. onCreate stores the application context, initializes the native `Android`
 * layer, ShareSDK and the clipboard watcher, and registers the lifecycle callback. It then holds a
 * partial wake lock and runs `Android.create` on a new thread. The callback sets the static
 * `visible` flag when an app activity starts and clears it when the last started one stops. Other
 * classes read and write `visible` and `videoPlaying` through the static accessors; `appContext`
 * stays null until onCreate runs.
 */
package com.valdatro.fastqingbuts;

import Android.Android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import media.constants.FileConstants;
import app.util.ClipboardWatcher;

import com.mob.MobSDK;
import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.video.VideoActivity;

import go.Seq;

public class App extends Application {
    public String logTag="App==========";

    /**
     * Registered in onCreate. It keeps the last created and the last started activity of this
     * package, and every hook ignores activities outside it.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks=new Application.ActivityLifecycleCallbacks(){
        public Activity currentActivity, startedActivity;

        public final boolean isMainActivity(Activity activity){
            return activity.getClass().getName() == MainActivity.class.getName();
        }

        public final boolean isAppActivity(Activity activity){
            // Matches by class-name prefix against the package name, so library or SDK screens
            // under other packages never change `visible`.
            return activity.getClass().getName().startsWith(App.getAppContext().getPackageName());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if(!isAppActivity(activity))return;

            currentActivity=activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if(!isAppActivity(activity))return;

            startedActivity=activity;

            visible=true;
            if(isMainActivity(activity)){
                // `currentActivity` is already set to this activity in onActivityCreated, so this
                // also matches on the first start after creation. It does not match when another
                // app activity was created in between, for example Main, then Add created, then
                // Main started again.
                if(currentActivity.getClass().getName().equals(activity.getClass().getName())){
                    FileConstants.mainActivityRestarted=true;
                }

                currentActivity=activity;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if(!isAppActivity(activity))return;

            // Only a stop of the most recently started activity clears visibility. Example: Main
            // starts, Add starts, Main stops; `startedActivity` is Add, so `visible` stays true.
            if(startedActivity.getClass().getName().equals(activity.getClass().getName())) {
                // A VideoActivity that stops while `videoPlaying` is false returns here and leaves
                // `visible` unchanged.
                if(activity.getClass().getName().equals(VideoActivity.class.getName())
                        && !videoPlaying){
                    return;
                }

                visible = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static boolean isVisible(){
        return App.visible;
    }

    public static void setVisible(boolean visible){
        App.visible=visible;
    }

    public static void setVideoPlaying(boolean videoPlaying){
        App.videoPlaying=videoPlaying;
    }

    public static Context getAppContext(){
        return App.appContext;
    }

    public PowerManager.WakeLock wakeLock;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        App.appContext=getApplicationContext();
        // `Seq` receives the context before `Android.init` and before any other `Android.*` call
        // below.
        Seq.setContext(App.appContext);

        Android.init();

        //注册ShareSDK
        MobSDK.submitPolicyGrantResult(true, null);
        // The policy-grant result is submitted before `MobSDK.init`.
        MobSDK.init(this);

        ClipboardWatcher.init(App.appContext);

        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        PowerManager powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is acquired with
        // no timeout and released only in onTerminate.
        wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, App.class.getName());
        wakeLock.acquire();

        // Runs on a separate thread, so onCreate returns without waiting for `Android.create`.
        new Thread(() -> Android.create()).start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null check and reset stop a second call from releasing the lock twice.
        if(wakeLock!=null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Static flags shared by all activities; `visible` is written both by the lifecycle callback
     * and by `setVisible`.
     */
    public static boolean visible, videoPlaying;

    public static Context appContext;
}
