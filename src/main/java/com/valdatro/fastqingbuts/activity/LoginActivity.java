/*
 * Login screen that signs the user in through WeChat authorization and then with the app server.
 * The login button requires the agreement toggle, whose state is held in the button's tag, and is
 * throttled by a short-lived native cache entry. After a confirm dialog, ShareSDK authorizes
 * WeChat; on success the token and user id go to `Android.login`. The result is broadcast to the
 * profile screen before the activity closes. A receiver for "login_activity" broadcasts closes the
 * screen when `loginEnd` is true. `FileConstants.loginScreenOpen` is true from creation until
 * destroy.
 */
package com.valdatro.fastqingbuts.activity;

import Android.Android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import media.constants.FileConstants;
import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;
import ui.dialog.TextLinkUtil;
import app.util.JsonUtil;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valdatro.fastqingbuts.R;

import org.json.JSONObject;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the screen is being created.
        FileConstants.loginScreenOpen=true;
        super.onCreate(savedInstanceState);

        setContentWithBar(R.layout.app_activity_login, R.layout.app_common_bar);

        initViews();
        connectService();
        registerLoginReceiver();
    }

    public void onDestroy() {
        super.onDestroy();

        // Pairs with `registerLoginReceiver` in onCreate.
        unregisterReceiver(loginReceiver);

        FileConstants.loginScreenOpen=false;
    }

    @OnClick({R.id.login, R.id.loginXY})
    public void onClick(View view) {
        if(view.getId()==R.id.login){
            // The tag "0" means the agreement is unchecked; the loginXY branch below switches it
            // between "0" and "1".
            if("0".equals(view.getTag())){
                Alert.showError("请先勾选\"登录即同意用户协议与隐私政策\"");
                return;
            }

            // While the "login" cache entry exists, further taps are ignored. It is stored with a
            // lifetime of 5L, in whatever unit `Android.setCache` uses.
            if (Android.isExistsCache("login")) return;
            Android.setCache("login", "", 5L);

            ConfirmHelper.showConfirm(this, "登录", "取消", "温馨提示",
                    "现在去登陆吗？",
                    new ConfirmHelper.ConfirmCallback() {
                public void onConfirm() {
                    doLogin(LoginActivity.this);
                }

                public void cancel() {
                }
            });
        }
        else if(view.getId()==R.id.loginXY){
            if("0".equals(login.getTag())){
                login.setTag("1");
                // The icon follows the tag: `btn_success` for "1" and `btn_radio` for "0".
                loginImage.setImageDrawable(this.getResources().getDrawable(R.mipmap.btn_success));
            }
            else{
                login.setTag("0");
                loginImage.setImageDrawable(this.getResources().getDrawable(R.mipmap.btn_radio));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(!hasFocus) return;

        checkClipboardUrl();
    }

    public static void doLogin(LoginActivity act){
        act.authorizeWechat();
    }

    public final void authorizeWechat(){
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);

        // Clears any stored account first, so each login authorizes again.
        plat.removeAccount(true);
        plat.SSOSetting(false);

        plat.setPlatformActionListener(new PlatformActionListener() {
            private void loginWithPlatform(Platform platform){
                PlatformDb platformDb = platform.getDb();

                String token=platformDb.getToken();
                String uid=platformDb.getUserId();

                LoginActivity.loginWithToken(LoginActivity.this, token, uid);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // ShareSDK callbacks may arrive off the main thread, so every outcome is posted to
                // the UI thread.
                runOnUiThread(() -> loginWithPlatform(platform));
            }

            private void finishActivity(){
                LoginActivity.this.finish();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // Cancelling authorization closes the login screen; an error only shows a message
                // and leaves it open.
                runOnUiThread(() -> finishActivity());
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                runOnUiThread(() -> Alert.showError("授权失败请重试"));
            }
        });

        plat.authorize();
    }

    public static void loginWithToken(LoginActivity activity, String token, String uid){
        activity.loginToServer(token, uid);
    }

    public final void loginToServer(String token, String uid) {
        JSONObject res = JsonUtil.parseJson(Android.login(token, uid));
        JSONObject status=res.optJSONObject("Result");

        // A negative `Code` shows the message and closes. Any other code broadcasts the `Content`
        // user info before closing.
        if(status.optInt("Code")<0){
            Alert.showError(status.optString("Message"));
            this.finish();
            return;
        }

        Intent intent = new Intent("profile_fragment");
        // Limits delivery of the broadcast to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("userInfo", res.optString("Content"));
        sendBroadcast(intent);

        this.finish();
    }

    public final void initViews(){
        TextView headTitle=barView.findViewById(R.id.bar_title);
        headTitle.setText("登录");

        RelativeLayout headBack=barView.findViewById(R.id.bar_back);
        headBack.setOnClickListener(this::onBackClick);

        loginUserXY.setText(TextLinkUtil.linkify(this, "登录即同意用户协议与隐私政策"));
        loginUserXY.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight stops tapped links from showing a colored flash.
        loginUserXY.setHighlightColor(Color.parseColor("#00FFFFFF"));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void registerLoginReceiver(){
        loginReceiver=new LoginReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("login_activity");
        // On TIRAMISU and newer, the platform method takes the not-exported flag directly; older
        // versions go through ContextCompat with the same flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            ContextCompat.registerReceiver(this, loginReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without `loginEnd`, or with it set to false, are ignored.
            boolean end = intent.getBooleanExtra("loginEnd", false);
            if(end){
                LoginActivity.this.finish();
            }
        }
    }

    public LoginReceiver loginReceiver;

    @BindView(R.id.loginUserXY)
    public TextView loginUserXY;

    @BindView(R.id.loginImage)
    public ImageView loginImage;

    @BindView(R.id.login)
    public Button login;
}
