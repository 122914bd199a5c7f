/*
 * Drives app startup: once the user agreement is accepted or found already stored, it waits for
 * the Android helper to report initialization, then either shows the main screen directly or
 * initializes AdManager and loads a full-screen or half-screen splash ad. Ad load, interaction and
 * download callbacks arrive through the inner listener classes, which route back through the
 * static forwarders to showMainView or showSplashAd. The click-eye listener and ClickEyeManager
 * share a singleton "shown" flag: loadSplashAd clears it, the SDK's support check sets it, and
 * showMainView and the animation-finish callback read it to decide whether to leave the splash in
 * place or finish the activity. Subclasses supply the layout, which must contain every view id
 * looked up in initViews.
 */
package com.valdatro.fastqingbuts.activity;

import Android.Android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import app.ads.AdManager;
import splash.clickeye.ClickEyeManager;
import media.constants.FileConstants;
import ui.dialog.TextLinkUtil;
import app.util.LoginHelper;
import app.util.SpaceStorage;
import app.util.StatusBarUtil;
import app.util.ThreadUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mob.MobSDK;
import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.view.AppViewPager;

import java.lang.ref.SoftReference;

/**
 * 处理开屏广告与点睛的Activity
 */

public abstract class SplashActivity extends BaseActivity {

    /**
     * Shown before any ad view; showMainView and onSplashAdLoad both hide it.
     */
    public RelativeLayout logoLayout;

    //开屏广告加载超时时间（毫秒）
    public int timeoutMs = 3500;
    //开屏广告根容器
    public LinearLayout splashLayout;
    //半全屏容器
    public LinearLayout halfSizeLayout;
    /**
     * splashContainer holds the full-screen ad view and is also the view handed to the click-eye
     * listener; halfSizeContainer holds the ad view only when halfSizeAd is true.
     */
    public RelativeLayout splashContainer, halfSizeContainer;

    //true为模板广告，false为自渲染广告
    public boolean expressAd = false;

    //为true则使用半屏广告
    public boolean halfSizeAd = false;

    //广告对象
    public TTSplashAd splashAd;

    //点睛管理
    public ClickEyeManager clickEyeManager;

    //是否启用点睛
    public boolean clickEyeSupported = false;

    //其他界面
    public LinearLayout actionBarLayout;
    /**
     * Its layout height is recalculated in showMainView from the real screen height.
     */
    public AppViewPager viewPager;
    public FrameLayout contentFrame;
    public LinearLayout tabBottomBar;
    /**
     * Replaced on every setupClickEye call, so it always belongs to the most recently shown ad.
     */
    public SplashClickEyeListener clickEyeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White, transparent status bar with dark icons while the splash is up; showMainView later
        // switches the color.
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTransparentStatusBar(this);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        // Any exception, including a null action bar, is swallowed so layout setup still runs.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * The returned layout must define every id used in initViews; appContent and actionBar need a
     * LinearLayout parent and viewpager and tab_bottom_bar a FrameLayout parent, because their
     * layout params are cast to those types.
     */
    public abstract int getLayoutId();

    public void initViews() {
        splashLayout = findViewById(R.id.appSplash);
        actionBarLayout = findViewById(R.id.actionBar);
        viewPager = findViewById(R.id.viewpager);
        tabBottomBar = findViewById(R.id.tab_bottom_bar);
        contentFrame = findViewById(R.id.appContent);
        logoLayout = findViewById(R.id.logo);
        splashContainer = findViewById(R.id.splash_container);
        halfSizeLayout = findViewById(R.id.splash_half_size_layout);
        halfSizeContainer = findViewById(R.id.splash_container_half_size);
        // Registered before the agreement check, so margins are reset on every layout pass whether
        // or not the dialog is showing.
        setupLayoutListener();
        // On first launch no USER_AGREEMENT entry exists, so the dialog must be answered before
        // the splash flow starts; once "1" is stored, later launches go straight to
        // startSplashFlow.
        if (!SpaceStorage.contains(this, "USER_AGREEMENT")) {
            TextLinkUtil.showAgreementDialog(this, new TextLinkUtil.AgreementListener() {
                @Override
                public void onAgree() {
                    // The policy grant is submitted before the flag is stored and the flow starts;
                    // choosing cancel exits through LoginHelper.exitApp and no flow starts.
                    initAfterAgreement();
                    SpaceStorage.putString(SplashActivity.this, "USER_AGREEMENT", "1");
                    startSplashFlow();
                }

                @Override
                public void cancel() {
                    LoginHelper.exitApp();
                }
            });
        } else {
            startSplashFlow();
        }
    }

    /**
     * The user has agreed: the share and sign-in SDK may now use the privacy policy grant.
     */
    public void initAfterAgreement() {
        // Within this class it is reached only from onAgree, so launches where the stored flag
        // skips the dialog do not submit the grant here.
        MobSDK.submitPolicyGrantResult(true, null);
    }

    /**
     * 启动流程：先判断初始化，再决定开屏/主界面
     */
    public final void startSplashFlow() {

        // With mainActivityClosed set there is no wait for initialization and no ad load; the main
        // view is shown at once.
        if (FileConstants.mainActivityClosed) {
            showMainView();
        } else {
            // checkInitialized's boolean result is handed to ThreadUtil.schedule; true means
            // Android.isInitSuccess() has not yet reported success.
            ThreadUtil.schedule(() -> checkInitialized(), 0, 0.1f);
        }
    }

    /**
     * 检查初始化状态，未完成时返回true
     */
    private boolean checkInitialized() {
        // Three outcomes: init still pending (true), ads off (main view after a scheduled call),
        // or ads on (AdManager.init, then onAdManagerInit).
        if (Android.isInitSuccess()) {
            if (!Android.isRunAd()) {
                ThreadUtil.schedule(() -> postFinishSplash(), 3, 0f);
                return false;
            }
            // onAdManagerInit is the completion callback; when it reports failure it returns
            // without showing the main view or an ad.
            AdManager.init(this, this::onAdManagerInit);
            return false;
        }
        return true;
    }

    /**
     * Reset on each global layout pass through setupLayoutListener, so any margin set on
     * contentFrame elsewhere is cleared to zero at the next layout.
     */
    private void adjustContentMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        contentFrame.setLayoutParams(params);
    }

    /**
     * 无广告场景：切回主线程显示主界面
     */
    private boolean postFinishSplash() {
        // Views are touched in showMainView, so the call is moved to the UI thread; the false
        // result is returned to ThreadUtil.schedule like checkInitialized's.
        runOnUiThread(() -> finishSplashOnUi());
        return false;
    }

    private void finishSplashOnUi() {
        showMainView();
    }

    /** 静态方法，供内部类回调调用 */
    public static void startFlow(SplashActivity activity) {
        activity.startSplashFlow();
    }

    /**
     * Like the other static forwarders here, it just calls the instance method on the given
     * activity; the inner listener classes use them.
     */
    public static void showToast(SplashActivity activity, String message) {
        activity.showToastMessage(message);
    }

    public static void showMainStatic(SplashActivity activity) {
        activity.showMainView();
    }

    public static void onAdLoadedStatic(SplashActivity activity, TTSplashAd ad) {
        activity.showSplashAd(ad);
    }

    public final void showMainView() {
        // The logo is hidden first in every case, including the early return below.
        logoLayout.setVisibility(View.GONE);
        final ClickEyeManager clickEyeHelper = ClickEyeManager.getInstance();
        final boolean clickEyeShowing = clickEyeHelper.isShown();
        // With click-eye enabled and the material marked as supported, the splash layout stays
        // visible and the method returns; the activity is then finished from
        // onSplashClickEyeAnimationFinish. If the material is not supported, the manager is
        // released and the main view shown.
        if (clickEyeSupported) {
            if (clickEyeShowing) {
                return;
            } else {
                showToastMessage("物料不支持点睛，直接返回到主界面");
                clickEyeHelper.release();
            }
        }
        if (splashLayout != null) {
            splashLayout.setVisibility(View.GONE);
            // Removing the children drops the ad view so it is not kept inside the hidden layout.
            splashLayout.removeAllViews();
        }
        actionBarLayout.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.VISIBLE);

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#2F71F1"));
        // Stays -1 when the platform dimen is not found, which makes the computed height one pixel
        // larger.
        int statusHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) actionBarLayout.getLayoutParams();
        FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams) tabBottomBar.getLayoutParams();
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        Point point = getRealScreenSize();
        int realHeight = point.y;
        // Example: real height 2400, status bar 90 and action bar height 150 give 2400 - 90 - 150
        // = 2160 for the view pager.
        int height = realHeight - statusHeight - actionParams.height;
        frameParams.height = height;
        // Android.getLastVersion is called only on the first start of the main screen.
        if (!FileConstants.mainActivityClosed) {
            Android.getLastVersion();
        }
    }

    /**
     * A null ad returns without falling back to the main view.
     */
    public final void showSplashAd(TTSplashAd ad) {
        if (ad == null) {
            return;
        }
        splashAd = ad;
        View splashView = ad.getSplashView();
        //点睛
        setupClickEye(splashAd, splashView);

        // In either branch a missing view or container, or a finishing activity, falls back to
        // showMainView, yet the interaction and download listeners below are still attached to the
        // ad.
        if (halfSizeAd) { //半全屏
            if (splashView == null || halfSizeContainer == null || isFinishing()) {
                showMainView();
            } else {
                halfSizeLayout.setVisibility(View.VISIBLE);
                halfSizeContainer.setVisibility(View.VISIBLE);
                if (splashContainer != null) {
                    splashContainer.setVisibility(View.GONE);
                }
                // Clearing first keeps only one ad view in the container if this runs more than
                // once.
                halfSizeContainer.removeAllViews();
                //把SplashView添加到ViewGroup中
                halfSizeContainer.addView(splashView);
            }
        } else {

            if (splashView == null || splashContainer == null || isFinishing()) {
                showMainView();
            } else {
                splashContainer.setVisibility(View.VISIBLE);
                if (halfSizeLayout != null) {
                    halfSizeLayout.setVisibility(View.GONE);
                }
                splashContainer.removeAllViews();
                //把SplashView添加到ViewGroup中
                splashContainer.addView(splashView);
            }
        }
        //set splash interaction listener
        ad.setSplashInteractionListener(new SplashInteractionListener());
        if (ad.getInteractionType() == 4) {//下载类型广告设置下载监听
            ad.setDownloadListener(new SplashDownloadListener());
        }

    }

    //设置点睛监听
    public final void setupClickEye(TTSplashAd splashAd, View splashView) {
        // Skipped when either argument is null; the listener always receives splashContainer, even
        // when the ad sits in the half-size container.
        if (splashAd == null || splashView == null) {
            return;
        }
        clickEyeListener = new SplashClickEyeListener(this, splashAd, splashContainer, clickEyeSupported);
        splashAd.setSplashClickEyeListener(clickEyeListener);
        clickEyeManager = ClickEyeManager.getInstance();
        // attachSplash receives the ad, its view and the window's decor view.
        clickEyeManager.attachSplash(splashAd, splashView, this.getWindow().getDecorView());
    }

    public final void setupLayoutListener() {
        //全局布局变化时重置内容区域的margin
        contentFrame.getRootView().getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> adjustContentMargins());
    }

    /**
     * runOnUiThread runs the step directly when already on the UI thread and posts it otherwise;
     * Android.isRunSplash() picks between the main view and loading an ad.
     */
    private void onAdManagerInit(boolean success) {
        if (!success) return;
        if (!Android.isRunSplash()) {
            runOnUiThread(() -> showMainOnUi());
            return;
        }
        runOnUiThread(() -> loadSplashAdOnUi());
    }

    private void showMainOnUi() {
        showMainView();
    }

    private void loadSplashAdOnUi() {
        loadSplashAd();
    }

    public final void loadSplashAd() {
        TTAdNative ttAdNative = AdManager.getAdManager().createAdNative(this);
        // Clearing the shared flag first means showMainView does not see a previous ad's support
        // result before isSupportSplashClickEye reports for this one.
        ClickEyeManager.getInstance().setShown(false);

        // Both slot types request the full real screen size, for example 1080 x 2400 pixels.
        Point point = getRealScreenSize();
        int adWidth = point.x;
        int adHeight = point.y;
        if (expressAd) {
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(Android.getAdSplashId()) //广告位id
                    .setExpressViewAcceptedSize(adWidth, adHeight)//期望模板广告view的size
                    .setOrientation(TTAdConstant.VERTICAL)//广告方向
                    .setSupportDeepLink(true)
                    .build();
            // timeoutMs (3500 by default) bounds the load; both onTimeout and onError fall back to
            // the main view.
            ttAdNative.loadSplashAd(slot, new SplashLoadListener(), timeoutMs);
        } else {
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(Android.getAdSplashId()) //广告位id
                    .setImageAcceptedSize(adWidth, adHeight)
                    .setOrientation(TTAdConstant.VERTICAL)//广告方向
                    .setSupportDeepLink(true)
                    .build();
            ttAdNative.loadSplashAd(slot, new SplashLoadListener(), timeoutMs);
        }
    }

    /**
     * Static and holding the activity through a SoftReference, so the listener kept by the ad does
     * not strongly retain the activity; its methods return early once the reference is cleared.
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {
        public SoftReference<Activity> activityRef;
        public TTSplashAd splashAd;
        public View clickEyeView;
        public boolean clickEyeEnabled;

        public SplashClickEyeListener(Activity activity, TTSplashAd splashAd, View clickEyeView, boolean clickEyeEnabled) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = splashAd;
            this.clickEyeView = clickEyeView;
            this.clickEyeEnabled = clickEyeEnabled;
        }

        public final void finishActivity() {
            if (activityRef.get() == null) {
                return;
            }

            activityRef.get().finish();
        }

        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            //记录物料是否支持点睛
            ClickEyeManager.getInstance().setShown(isSupport);
            // Whatever the material supports, false is returned; this code uses only the flag
            // recorded above.
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            // clickEyeEnabled is copied from clickEyeSupported when setupClickEye builds the
            // listener, so later changes to that field do not reach this instance.
            if (clickEyeEnabled) {
                startClickEyeAnimation();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            ClickEyeManager clickEyeHelper = ClickEyeManager.getInstance();
            boolean clickEyeShowing = clickEyeHelper.isShown();
            // The activity is finished only when click-eye is enabled and the material was marked
            // supported; the manager is released in every case.
            if (clickEyeEnabled && clickEyeShowing) {
                finishActivity();
            }
            clickEyeHelper.release();
        }

        public final void startClickEyeAnimation() {
            if (activityRef.get() == null) {
                return;
            }
            if (splashAd == null || clickEyeView == null) {
                return;
            }
            ClickEyeManager clickEyeHelper = ClickEyeManager.getInstance();
            // The activity's content root is passed as both ViewGroup arguments.
            ViewGroup root = activityRef.get().findViewById(android.R.id.content);
            clickEyeHelper.createClickEye(clickEyeView, root, root, new ClickEyeManager.ClickEyeCallback() {
                @Override
                public void onEnd() {
                    //complete
                    if (splashAd != null) {
                        // Tells the ad the click-eye animation has ended.
                        splashAd.splashClickEyeAnimationFinish();
                    }
                }

                @Override
                public void onStart(int animDuration) {
                }
            });
        }
    }

    /**
     * An inner class, so each instance holds its SplashActivity and calls the static forwarders
     * with it.
     */
    public class SplashLoadListener implements TTAdNative.SplashAdListener {
        @MainThread
        @Override
        public void onError(int code, String message) {
            // The SDK's message goes to the toast helper, and the main view is shown so startup
            // does not stop on a failed load.
            showToast(SplashActivity.this, message);
            showMainStatic(SplashActivity.this);
        }

        @MainThread
        @Override
        public void onTimeout() {
            showToast(SplashActivity.this, "开屏广告加载超时");
            showMainStatic(SplashActivity.this);
        }

        @MainThread
        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            // The logo is hidden before display; a null ad then returns early in showSplashAd.
            logoLayout.setVisibility(View.GONE);
            onAdLoadedStatic(SplashActivity.this, ad);
        }

    }

    /**
     * Click and show only produce a message; skip and countdown end both move on to the main view.
     */
    public class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {

            showToast(SplashActivity.this, "开屏广告点击");
        }

        @Override
        public void onAdShow(View view, int type) {

            showToast(SplashActivity.this, "开屏广告展示");
        }

        @Override
        public void onAdSkip() {

            showToast(SplashActivity.this, "开屏广告跳过");
            showMainStatic(SplashActivity.this);
        }

        @Override
        public void onAdTimeOver() {
            showToast(SplashActivity.this, "开屏广告倒计时结束");
            showMainStatic(SplashActivity.this);
        }
    }

    public class SplashDownloadListener implements TTAppDownloadListener {
        /**
         * Set on the first onDownloadActive so progress updates produce the message only once; the
         * other events produce it each time.
         */
        public boolean hasShow = false;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShow) {

                showToast(SplashActivity.this, "下载中...");
                hasShow = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            showToast(SplashActivity.this, "下载暂停...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            showToast(SplashActivity.this, "下载失败...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            showToast(SplashActivity.this, "下载完成...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {

            showToast(SplashActivity.this, "安装完成...");
        }
    }

    /**
     * The body is empty, so every showToast call in this class ends here with no visible effect.
     */
    public final void showToastMessage(String msg) {
    }
}
