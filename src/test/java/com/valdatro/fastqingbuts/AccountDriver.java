/*
 * Shared steps for the account tests, built on AppDriver. They launch to the profile tab, register
 * packages with Robolectric's package manager, read texts and toasts, and wait for and run the
 * next activity the app starts. Sign-in goes through WeChat with ShareSDK.signInUser naming the
 * user. After each test the ShareSDK hooks are cleared and BackendServer's trial goes back to 3
 * days, so a test that changes them does not affect the next one.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Android.Android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import backend.BackendServer;

import cn.sharesdk.framework.ShareSDK;

import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.profile.ProfileSettingActivity;
import com.valdatro.fastqingbuts.activity.profile.VipActivity;

import media.constants.FileConstants;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ui.dialog.ConfirmHelper;

/** The account tests' steps: the profile tab, WeChat sign-in, the settings and VIP pages, what the app starts. */
public abstract class AccountDriver extends AppDriver {
    static final String TRIAL_OVER = "体验已结束，开通会员体验离线下载，在线云播功能。";
    MainActivity main;

    @After
    public void resetHooks() {
        ShareSDK.signInUser = null;
        ShareSDK.lastShareParams = null;
        BackendServer.trialDays = 3;
    }

    void openProfile() {
        main = launch();
        tap(main.tabProfile);
    }

    /**
     * Registers a PackageInfo carrying only the package name; the tests use it to make the WeChat
     * or QQ client appear installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.backend_url);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches only custom toasts whose view holds R.id.tip showing exactly this text.
     */
    static boolean toast(String text) {
        return ShadowToast.showedCustomToast(text, R.id.tip);
    }

    /**
     * Reads the dialog currently held by ConfirmHelper.dialog, so a dialog must be showing.
     */
    static String confirm() {
        return ConfirmHelper.dialog.messageView.getText().toString();
    }

    static Intent started() {
        // The one-element array lets the polling lambda hand back the intent it found.
        // getNextStartedActivity removes each intent it returns, so successive calls see started
        // activities in order.
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the next activity the app starts. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume with the app's own intent;
        // idle() then lets the main looper run what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A finger's tap: down, up, the pressed state let go. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events land at local point (10,10), 50 ms apart. Waiting for the pressed state to
        // clear lets the click the view posts on release actually run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil("the tap to end", () -> !view.isPressed());
    }

    static int track(Switch view) {
        // Reads the solid colour of the track drawable for the switch's current state; the track
        // has to be a GradientDrawable.
        return ((GradientDrawable) view.getTrackDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** "微信登录", then the login page; WeChat signs in as user. */
    void signIn(String user) {
        ShareSDK.signInUser = user;
        // A tap while the app's "login" cache entry exists is ignored, as AccountConfigTest shows
        // with a second tap inside 5 seconds.
        waitUntil("the double-tap guard to pass", () -> !Android.isExistsCache("login"));
        tap(view(R.id.wxLogin));
        signIn(controller);
        waitUntil("the profile of " + user, () -> view(R.id.userInfo).getVisibility() == View.VISIBLE);
    }

    String userId() {
        return text(main, R.id.uuid).replace("用户ID：", "");
    }

    ProfileSettingActivity openSettings() {
        tap(view(R.id.open_setting));
        return next(ProfileSettingActivity.class);
    }

    VipActivity openVip() {
        // FileConstants.retryCount is polled as the loaded VIP day count; 3 matches the default
        // trial length restored after each test.
        waitUntil("the VIP days", () -> FileConstants.retryCount == 3);
        tap(view(R.id.vip));
        return next(VipActivity.class);
    }

    /** What the page's buy buttons run: injectedObject.createOrder, on the page's JS thread. */
    static void buy(VipActivity vip, String plan) throws InterruptedException {
        VipActivity.VipJsBridge bridge = (VipActivity.VipJsBridge) shadowOf(vip.webView).getJavascriptInterface("injectedObject");
        // For plan "month" the argument is {"plan":"month"}. The call runs on its own thread,
        // which is joined, and idle() then lets work it posted to the main looper run.
        Thread js = new Thread(() -> bridge.createOrder("{\"plan\":\"" + plan + "\"}"));
        js.start();
        js.join();
        idle();
    }
}
