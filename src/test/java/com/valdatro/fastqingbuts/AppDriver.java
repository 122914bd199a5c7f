package com.valdatro.fastqingbuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import com.valdatro.fastqingbuts.activity.LoginActivity;
import com.valdatro.fastqingbuts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import media.constants.FileConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ui.dialog.ConfirmDialog;

/** Runs the app as its host does: the backend stand-in on this machine, then App and MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppDriver {
    public ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Before
    public void resetAppState() {
        // Frames come once per 16 ms of the looper's clock, as on a device, not back to back.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // App statics outlive an app run in one JVM; a real launch starts from the class defaults.
        FileConstants.mainActivityClosed = false;
        FileConstants.mainActivityRestarted = false;
        FileConstants.playerTaskUuid = "";
        FileConstants.checkedMap.clear();
        FileConstants.loginScreenOpen = false;
        FileConstants.qqGroupKey = "";
        FileConstants.retryCount = 0;
        FileConstants.token = "";
        FileConstants.userId = "";
        FileConstants.pauseInBackground = true;
        FileConstants.wifiOnly = true;
        FileConstants.voicePrompt = true;
        // ButterKnife takes one click per frame; a test that ends right after a click leaves it waiting.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Starts MainActivity; on a first launch taps "同意" in the agreement dialog; waits for the main screen. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
            ((ConfirmDialog) dialog).okButton.performClick();
        }
        waitUntil("the main screen", () -> activity.contentFrame.getVisibility() == View.VISIBLE);
        idle();
        return activity;
    }

    /** The app's next start, in a new process: the screen closes with its dialogs, the statics are back to their defaults. */
    public MainActivity relaunch() {
        controller.pause().stop().destroy();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        resetAppState();
        return launch();
    }

    /** One frame of the main looper's time. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets the main looper run and the app's worker threads work until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user's tap: a click, then a frame (ButterKnife takes one click per frame). */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Starts the activity that `from` just asked for, as Android does: `from` pauses, the new one shows, `from` stops. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        from.pause();
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        idle();
        return opened;
    }

    /** Closes a finished activity as Android does: it pauses, the one below it comes back, then it stops and is destroyed. */
    public static void close(ActivityController<? extends Activity> closing, ActivityController<? extends Activity> below) {
        closing.pause();
        below.restart().resume();
        closing.stop().destroy();
        idle();
    }

    /**
     * Signs in on the LoginActivity that `from` just started, as a user with the WeChat client on the device does:
     * ticks the agreement, taps 登录, confirms.
     */
    public static void signIn(ActivityController<? extends Activity> from) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(from.get().getPackageManager()).installPackage(wechat);
        ActivityController<LoginActivity> login = open(from, LoginActivity.class);
        tap(login.get().findViewById(R.id.loginXY));
        tap(login.get().login);
        tap(((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton);
        waitUntil("the login", () -> login.get().isFinishing());
        close(login, from);
    }

    /** The texts a user sees on screen in a view tree, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }

    public static File savePng(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
