package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.BackendServer;

import com.valdatro.fastqingbuts.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.dialog.ConfirmHelper;

/** Login, profile, QQ group and settings on a backend whose config (set before the app starts) has flag 0 and no QQ group. */
public class AccountConfigTest extends AccountDriver {
    @BeforeClass
    public static void configVariants() {
        BackendServer.flag = 0;
        BackendServer.qqKey = "";
    }

    @Test
    public void loginMistakesAndConfigVariants() {
        install("com.tencent.mobileqq");
        openProfile();
        tap(view(R.id.open_qq));
        assertTrue(toast("暂无QQ群，请稍后再试！"));
        // no WeChat client: the sign-in fails and the login page stays
        tap(view(R.id.wxLogin));
        LoginActivity login = next(LoginActivity.class);
        tap(login.findViewById(R.id.loginXY));
        tap(login.login);
        tap(ConfirmHelper.dialog.okButton);
        assertTrue(toast("授权失败请重试"));
        assertFalse(login.isFinishing());
        // a second tap within 5 seconds is ignored
        tap(login.login);
        assertNull(ConfirmHelper.dialog);
        tap(login.barView.findViewById(R.id.bar_back));
        signIn("gina");
        assertTrue(text(main, R.id.uuid).startsWith("雷电ID："));
        assertEquals(View.GONE, openSettings().accountCancel.getVisibility());
    }
}
