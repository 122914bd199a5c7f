/*
 * Shows the user's profile header and sends taps on its entries to login, VIP, settings, sharing,
 * a QQ group or a website. onCreate registers a ProfileReceiver for the "profile_fragment" action
 * and binds BaseService. onCreateView binds the views with ButterKnife and then fills them through
 * loadUserInfo. Later broadcasts carrying vipInfo, userInfo or loginOut extras update the same
 * views, so they need the bindings to be in place. showUserInfo is shared by the startup load and
 * the userInfo broadcast, and onDestroy undoes the view binding, the receiver and the service
 * binding.
 */
package com.valdatro.fastqingbuts.fragment;

import Android.Android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.LoginActivity;
import com.valdatro.fastqingbuts.activity.profile.ProfileSettingActivity;
import com.valdatro.fastqingbuts.activity.profile.VipActivity;
import com.valdatro.fastqingbuts.service.BaseService;
import com.valdatro.fastqingbuts.view.AsyncRadiusImageView;

import media.constants.FileConstants;
import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;
import app.util.LoginHelper;
import app.util.JsonUtil;
import app.util.ShareUtil;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {


    /**
     * Each BindView field is assigned when ButterKnife.bind runs in onCreateView and set back to
     * null by the binding's unbind in onDestroy.
     */
    @BindView(R.id.wx_header)
    public AsyncRadiusImageView head;

    @BindView(R.id.nickName)
    public TextView nickName;

    @BindView(R.id.uuid)
    public TextView uuid;

    @BindView(R.id.vipName)
    public TextView vipName;

    @BindView(R.id.vipPage)
    public TextView vipPage;

    @BindView(R.id.userInfo)
    public LinearLayout userInfoL;

    @BindView(R.id.wxLogin)
    public LinearLayout wxLogin;

    @BindView(R.id.vip)
    public RelativeLayout vip;


    /**
     * Assigned in onCreateView and used once in onDestroy; the binding's unbind throws
     * IllegalStateException if it is called a second time.
     */
    public Unbinder unbinder;
    public ProfileReceiver receiver;
    /**
     * The host activity captured in onCreate, used as the Context for starting activities,
     * registering the receiver and binding the service; onDestroy must release the receiver and
     * the service through this same object.
     */
    public Context activity;

    /**
     * Stays null until onServiceConnected delivers the binder, which arrives after bindService
     * returns, not during the call.
     */
    public BaseService.ServiceBinder serviceBinder;

    /**
     * This same instance goes to bindService in onCreate and to unbindService in onDestroy, so the
     * unbind matches the binding.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (BaseService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Used by ProfileReceiver and delegates to the given fragment's showUserInfo.
     */
    public static void refreshUserInfo(ProfileFragment fragment, JSONObject userInfo) {
        fragment.showUserInfo(userInfo);
    }

    /**
     * Stores dataKey in the arguments Bundle so it survives fragment recreation; onCreate reads it
     * back with an empty-string default.
     */
    public static ProfileFragment newInstance(String dataKey) {
        Bundle args = new Bundle();
        args.putString("dataKey", dataKey);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the header only when the parsed JSON has Result.Code equal to 0, taking the user
     * object from Content. It then calls Android.getQQ once and Android.getVipInfo ten times,
     * ignoring their return values. The vip entry is made visible when VIP is enabled but is never
     * hidden here.
     */
    public final void loadUserInfo() {
        // 读取用户信息
        String userStr = Android.getUserInfo();
        JSONObject data = JsonUtil.parseJson(userStr);
        // Expects the parsed object to contain a Result object, because org.json's optJSONObject
        // returns null for a missing key.
        if (data.optJSONObject("Result").optInt("Code") == 0) {
            JSONObject userInfo = data.optJSONObject("Content");
            showUserInfo(userInfo);
        }
        Android.getQQ();
        for (int i = 0; i < 10; i++) {
            Android.getVipInfo();
        }
        if (Android.isEnableVip()) {
            vip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ID prefix is "雷电" when Android.flag() is 0 and "用户" otherwise. For example, uuid "42"
     * with any other flag gives "用户ID：42". The info panel is shown and the login panel hidden. The
     * head image URL is also stored in FileConstants.userId.
     */
    public final void showUserInfo(JSONObject userInfo) {
        String idPrefix = "用户";
        if (Android.flag() == 0) {
            idPrefix = "雷电";
        }
        uuid.setText(idPrefix + "ID：" + userInfo.optString("uuid"));
        nickName.setText(userInfo.optString("nickName"));
        String headImgUrl = userInfo.optString("headImgUrl");
        FileConstants.userId = headImgUrl;
        head.setUrl(headImgUrl);
        // Showing userInfoL and hiding wxLogin is the reverse of the loginOut branch in
        // ProfileReceiver.
        userInfoL.setVisibility(View.VISIBLE);
        wxLogin.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        Bundle args = getArguments();
        if (args != null) {
            args.getString("dataKey", "");
        }
        // getActivity is non-null in onCreate because the fragment is already attached at this
        // point.
        activity = getActivity();
        receiver = new ProfileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("profile_fragment");
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent serviceIntent = new Intent(activity, BaseService.class);
        // BIND_AUTO_CREATE starts BaseService if it is not already running.
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_top, container, false);
        // Binding must come before loadUserInfo, which writes into the bound views.
        unbinder = ButterKnife.bind(this, view);
        loadUserInfo();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown follows the setup steps: the views are unbound first, then the receiver and the
        // service connection are released through the activity that registered them.
        unbinder.unbind();
        activity.unregisterReceiver(receiver);
        activity.unbindService(serviceConnection);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Every listed view reaches this one handler through the binding's debouncing listeners. The
     * view id chooses the branch, and each branch returns, so at most one branch runs per tap.
     */
    @OnClick({R.id.wxLogin, R.id.vip, R.id.open_qq, R.id.open_setting, R.id.share_app, R.id.open_website})
    public void onClick(@NonNull View v) {
        // Taps do nothing while VIP is disabled, and a user who is not logged in is sent to
        // LoginActivity first.
        if (R.id.vip == v.getId()) {
            if (!Android.isEnableVip()) {
                return;
            }
            if (!Android.isLogin()) {
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                activity.startActivity(loginIntent);
                return;
            }
            // A positive retryCount opens VipActivity directly. Zero or a negative value shows a
            // confirm dialog whose confirm button opens VipActivity and whose cancel button does
            // nothing.
            if (FileConstants.retryCount > 0) {
                Intent vipIntent = new Intent(activity, VipActivity.class);
                activity.startActivity(vipIntent);
                return;
            }
            ConfirmHelper.showConfirm(this.getActivity(), "前往开通", "取消", "温馨提示", "体验已结束，开通会员体验离线下载，在线云播功能。", new ConfirmHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Intent vipIntent = new Intent(activity, VipActivity.class);
                    activity.startActivity(vipIntent);
                }

                @Override
                public void cancel() {

                }
            });
            return;
        }
        if (R.id.share_app == v.getId()) {
            ShareUtil.showShare(this.getActivity(), Android.shareUrl());
            return;
        }
        if (R.id.open_qq == v.getId()) {
            // Without an installed QQ client, an error is shown and nothing else happens.
            if (!LoginHelper.isQqInstalled(activity)) {
                Alert.showError("您的设备还未安装QQ客户端，无法进行QQ群交流！");
                return;
            }
            String qqKey = FileConstants.qqGroupKey;
            // With an empty QQ group key, the group is fetched through getQQ and an error is shown
            // only for a nonzero Code. No group is joined in either case.
            if ("".equals(qqKey)) {
                String qq = Android.getQQ();
                JSONObject data = JsonUtil.parseJson(qq);
                if (data.optInt("Code") != 0) {
                    Alert.showError(data.optString("Message"));
                }
                return;
            }
            LoginHelper.joinQqGroup(activity, qqKey);
            return;
        }
        if (R.id.open_website == v.getId()) {
            // ACTION_VIEW hands the URL to whatever app handles it, and startActivity throws
            // ActivityNotFoundException if no app does.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Android.appHomeUrl()));
            activity.startActivity(intent);
            return;
        }
        if (R.id.open_setting == v.getId()) {
            Intent intent = new Intent(activity, ProfileSettingActivity.class);
            // ProfileSettingActivity receives Android.version under the "version" extra.
            intent.putExtra("version", Android.version());
            activity.startActivity(intent);
            return;
        }
        if (R.id.wxLogin == v.getId()) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(loginIntent);
        }

    }

    /**
     * An inner class so it can reach the fragment's bound views. Each broadcast is handled by the
     * first extra present, checked in the order vipInfo, userInfo, loginOut.
     */
    public class ProfileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String vipInfo = intent.getStringExtra("vipInfo");
            // Only the presence of vipInfo matters; its content is never read.
            if (vipInfo != null) {
                // With VIP enabled and a nonzero retryCount, vipName is shown. Only a positive
                // count also sets the text, the vip color and the renewal label on vipPage; for
                // example, 30 puts 30 into the days text. A negative count shows vipName with
                // whatever text it already had.
                if (Android.isEnableVip() && FileConstants.retryCount != 0) {
                    vipName.setVisibility(View.VISIBLE);
                    if (FileConstants.retryCount > 0) {
                        vipName.setText("（会员到期：" + FileConstants.retryCount + "天）");
                        vipName.setTextColor(context.getResources().getColor(R.color.vip));
                        vipPage.setText("会员续费");
                    }
                }
                return;
            }
            String userInfoStr = intent.getStringExtra("userInfo");
            if (userInfoStr != null) {
                JSONObject data = JsonUtil.parseJson(userInfoStr);
                // Refreshes the header, then requests VIP info again.
                ProfileFragment.refreshUserInfo(ProfileFragment.this, data);
                Android.getVipInfo();
                return;
            }

            boolean loggedOut = intent.getBooleanExtra("loginOut", false);
            // Resets the header to its logged-out state. vipName and the vip entry are left as
            // they are.
            if (loggedOut) {
                userInfoL.setVisibility(View.GONE);
                wxLogin.setVisibility(View.VISIBLE);
                uuid.setText("");
                nickName.setText("");
                head.setImageDrawable(null);
            }

        }
    }
}
