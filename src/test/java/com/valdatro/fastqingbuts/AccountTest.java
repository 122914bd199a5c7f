/*
 * End-to-end account tests on a launched app against BackendServer. They cover WeChat login
 * through the login page and its agreement tick, the VIP web page and its JS bridge, sharing, the
 * QQ group and website links, and settings switches and agreement pages. They also cover logout,
 * account deletion, and server replies that refuse a plan or end a session. Each test drives the
 * UI with taps, then checks views, toasts, ConfirmHelper's dialog and started intents.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.JsResult;

import backend.BackendServer;
import backend.Payments;

import cn.sharesdk.framework.ShareSDK;

import com.valdatro.fastqingbuts.activity.AddActivity;
import com.valdatro.fastqingbuts.activity.LoginActivity;
import com.valdatro.fastqingbuts.activity.profile.ProfileAgreementActivity;
import com.valdatro.fastqingbuts.activity.profile.ProfileSettingActivity;
import com.valdatro.fastqingbuts.activity.profile.VipActivity;

import java.net.URL;

import media.constants.FileConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;

/** Login, profile, VIP page, share, QQ group, website, settings, server pushes. */
public class AccountTest extends AccountDriver {
    @Test
    public void loginWithTickAndWechat() {
        install("com.tencent.mm");
        // Set before any tap, so the sign-in that follows the dialog's ok button uses alice.
        ShareSDK.signInUser = "alice";
        openProfile();
        tap(view(R.id.wxLogin));
        LoginActivity login = next(LoginActivity.class);
        // "隐私政策" in the agreement line opens the privacy policy
        ((Spanned) login.loginUserXY.getText()).getSpans(0, 20, ClickableSpan.class)[1].onClick(login.loginUserXY);
        assertEquals(2, started().getIntExtra("flag", 0));
        // Without the tick, login stops at a toast; once loginXY is ticked, the confirm dialog
        // appears instead.
        tap(login.login);
        assertTrue(toast("请先勾选\"登录即同意用户协议与隐私政策\""));
        tap(login.findViewById(R.id.loginXY));
        tap(login.login);
        assertEquals("现在去登陆吗？", confirm());
        tap(ConfirmHelper.dialog.okButton);
        waitUntil("the login page to close", login::isFinishing);
        // After sign-in the WeChat button is hidden and the nickname is "微信用户" followed by the
        // user ID.
        assertEquals(View.GONE, view(R.id.wxLogin).getVisibility());
        assertEquals("微信用户" + userId(), text(main, R.id.nickName));
        String alice = userId();
        // A fresh main activity shows the same ID, so the login outlives the activity.
        main = relaunch();
        tap(main.tabProfile);
        assertEquals(alice, userId());
    }

    @Test
    public void profileShowsUserAndVip() {
        openProfile();
        tap(view(R.id.vip));
        // Logged out, the VIP row opens the login page; its back button returns without signing
        // in.
        tap(next(LoginActivity.class).barView.findViewById(R.id.bar_back));
        signIn("erin");
        waitUntil("the VIP days", () -> view(R.id.vipName).getVisibility() == View.VISIBLE);
        // The default 3-day trial shows as the remaining days, and both the profile button and the
        // VIP page title read 会员续费.
        assertEquals("（会员到期：3天）", text(main, R.id.vipName));
        assertEquals("会员续费", text(main, R.id.vipPage));
        assertEquals("会员续费", text(openVip(), R.id.bar_title));
    }

    @Test
    public void vipPageOrderOpensPayPage() throws Exception {
        openProfile();
        signIn("frank");
        VipActivity vip = openVip();
        ShadowWebView page = shadowOf(vip.webView);
        // The page URL carries vipNum=3 (the trial days), vipDate set to FileConstants.token, and
        // the avatar URL built from the user ID.
        assertEquals(base() + "/vip?vipNum=3&vipDate=" + FileConstants.token + "&headerUrl=" + base() + "/avatar/" + userId() + ".png",
                page.getLastLoadedUrl());
        buy(vip, "month");
        // A loading dialog shows while the order is made. It is gone once the pay page has been
        // handed to a browser intent.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Alert.LoadingDialog);
        assertTrue(started().getDataString().startsWith(base() + "/pay?order="));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 30 paid days on top of the 3-day trial give 33, which the page receives through
        // updateVipInfo.
        Payments.markPaid(userId(), 30);
        waitUntil("the new VIP days on the page", () -> page.getLastLoadedUrl().startsWith("javascript: updateVipInfo('33', '"));
        // the page's alerts are answered; a failed page is tried once more, then left
        String[] alert = new String[1];
        // The JsResult callback records how the alert was answered; "true" means it was confirmed.
        vip.chromeClient.onJsAlert(vip.webView, base() + "/vip", "已开通", new JsResult(r -> alert[0] = "alert " + r.getResult()));
        assertEquals("alert true", alert[0]);
        page.pushEntryToHistory(base() + "/vip");
        // The first error reloads /vip; after onPageFinished, a later error loads "javascript: "
        // instead of retrying.
        vip.webViewClient.onReceivedError(vip.webView, SearchTest.request(base() + "/vip"), SearchTest.error());
        assertEquals(base() + "/vip", page.getLastLoadedUrl());
        vip.webViewClient.onPageFinished(vip.webView, base() + "/vip");
        vip.webViewClient.onReceivedError(vip.webView, SearchTest.request(base() + "/vip"), SearchTest.error());
        assertEquals("javascript: ", page.getLastLoadedUrl());
        // links to other sites open in the browser, away from the page's bridge
        assertTrue(vip.webViewClient.shouldOverrideUrlLoading(vip.webView, SearchTest.request("http://example.com/")));
        assertEquals("javascript: ", page.getLastLoadedUrl());
        assertEquals("http://example.com/", started().getDataString());
    }

    @Test
    public void shareToFourPlatforms() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        openProfile();
        String[] platforms = {"Wechat", "WechatMoments", "QQ", "QZone"};
        // Five rounds: rounds 0–3 pick items 0–3 (Wechat, WechatMoments, QQ, QZone), each sharing
        // base()/share. Round 4 removes WeChat and picks item 0 again, so nothing is shared and
        // the missing-WeChat toast appears.
        for (int i = 0; i < 5; i++) {
            if (i == 4) shadowOf(main.getPackageManager()).removePackage("com.tencent.mm");
            ShareSDK.lastSharePlatform = null;
            tap(view(R.id.share_app));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i % 4);
            idle();
            assertEquals(i < 4 ? platforms[i] : null, ShareSDK.lastSharePlatform);
            if (i < 4) assertEquals(base() + "/share", ShareSDK.lastShareParams.toMap().get("url"));
        }
        assertTrue(toast("您还未安装微信客户端！"));
    }

    @Test
    public void qqGroup() {
        openProfile();
        tap(view(R.id.open_qq));
        // Without QQ only a toast appears. Once QQ is installed, the join intent wraps the group
        // link, with the group key URL-encoded as its k parameter.
        assertTrue(toast("您的设备还未安装QQ客户端，无法进行QQ群交流！"));
        install("com.tencent.mobileqq");
        tap(view(R.id.open_qq));
        String join = started().getDataString();
        assertTrue(join.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && join.endsWith("%26k%3Dfqb-qq-group-2026"));
    }

    @Test
    public void openWebsite() {
        openProfile();
        tap(view(R.id.open_website));
        assertEquals(base() + "/", started().getDataString());
    }

    @Test
    public void settingsWhenLoggedOut() {
        openProfile();
        ProfileSettingActivity settings = openSettings();
        assertEquals("1.0.0", settings.appVersion.getText().toString());
        // touch() rather than tap() so the switch sees real press events. WiFi-only starts on: the
        // first touch turns it off with the switch_off track, the second turns it back on with the
        // theme track.
        touch(settings.switchWiFi);
        assertFalse(FileConstants.wifiOnly || settings.switchWiFi.isChecked());
        assertEquals(main.getColor(R.color.switch_off), track(settings.switchWiFi));
        touch(settings.switchWiFi);
        assertTrue(FileConstants.wifiOnly && settings.switchWiFi.isChecked());
        assertEquals(main.getColor(R.color.theme), track(settings.switchWiFi));
        touch(settings.switchBattery);
        touch(settings.switchVoice);
        // Battery and voice start on, and one touch each turns them off.
        assertFalse(FileConstants.pauseInBackground || FileConstants.voicePrompt);
        int[] rows = {R.id.user_agreement, R.id.privacy_agreement};
        int[] texts = {R.string.agreement_user, R.string.agreement_privacy};
        for (int i = 0; i < 2; i++) {
            tap(settings.findViewById(rows[i]));
            ProfileAgreementActivity page = next(ProfileAgreementActivity.class);
            assertEquals(i == 0 ? "用户协议" : "隐私政策", text(page, R.id.bar_title));
            assertEquals(page.getString(texts[i]), page.content.getText().toString());
        }
        // Logged out, both logout and account cancel stop at a toast; note that only the logout
        // text ends in "！".
        tap(settings.findViewById(R.id.login_out));
        assertTrue(toast("请先登陆！"));
        tap(settings.accountCancel);
        assertTrue(toast("请先登陆"));
        tap(settings.barView.findViewById(R.id.bar_back));
        // the switches come back as they were left
        settings = openSettings();
        assertFalse(settings.switchBattery.isChecked() || settings.switchVoice.isChecked());
        assertTrue(settings.switchWiFi.isChecked());
    }

    @Test
    public void logoutAndAccountCancelWithTwoUsers() {
        openProfile();
        signIn("alice");
        String alice = userId();
        ProfileSettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.login_out));
        assertEquals("确定要退出登录吗？", confirm());
        // Confirming logout finishes the settings page and brings back the WeChat login button.
        tap(ConfirmHelper.dialog.okButton);
        assertTrue(settings.isFinishing() && view(R.id.wxLogin).isShown());
        signIn("bob");
        String bob = userId();
        assertNotEquals(alice, bob);
        tap(openSettings().accountCancel);
        assertTrue(confirm().startsWith("注销将删除当前账号"));
        // Confirming deletion also returns the profile to the logged-out state.
        tap(ConfirmHelper.dialog.okButton);
        assertTrue(view(R.id.wxLogin).isShown());
        // the server deleted bob: signing in again makes a new user, whose trial is over
        signIn("bob");
        assertNotEquals(bob, userId());
        assertNotEquals(alice, userId());
        // retryCount 0 marks the new account's zero VIP days, so the VIP row then shows the
        // trial-over prompt.
        waitUntil("the new account's VIP days", () -> FileConstants.retryCount == 0);
        tap(view(R.id.vip));
        assertEquals(TRIAL_OVER, confirm());
    }

    @Test
    public void serverPushes() throws Exception {
        openProfile();
        signIn("carol");
        VipActivity vip = openVip();
        buy(vip, "week");
        // "week" is a plan the server does not know: its error shows as a toast, and the loading
        // dialog is closed.
        waitUntil("the server's error", () -> toast("套餐不存在！"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // carol signs in on another device: the server logs this one out at its next call
        new URL(base() + "/api/login?accessToken=other&uid=carol").openStream().close();
        buy(vip, "month");
        // The next order gets the server's logout reply, so the profile falls back to the login
        // button.
        waitUntil("the logout", () -> view(R.id.wxLogin).isShown());
        buy(vip, "month");
        // Ordering while logged out starts the login page instead.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void trialOverNeedsVip() {
        // Zero trial days, restored to 3 by AccountDriver after the test.
        BackendServer.trialDays = 0;
        openProfile();
        signIn("dave");
        tap(view(R.id.vip));
        assertEquals(TRIAL_OVER, confirm());
        tap(ConfirmHelper.dialog.okButton);
        // With no VIP days left, the page title reads 开通会员 rather than 会员续费.
        assertEquals("开通会员", text(next(VipActivity.class), R.id.bar_title));
        // the download of an added link needs VIP, says the server
        tap(main.tabDownloadCenter);
        tap(main.addImgRl);
        tap(next(AddActivity.class).findViewById(R.id.add_button));
        waitUntil("the VIP prompt", () -> ConfirmHelper.dialog != null && TRIAL_OVER.equals(confirm()));
        // The VIP prompt raised by the add page labels its ok button 前往开通, and that button opens
        // the VIP page.
        assertEquals("前往开通", ConfirmHelper.dialog.okButton.getText().toString());
        tap(ConfirmHelper.dialog.okButton);
        next(VipActivity.class);
    }
}
