/*
 * Settings screen: three switches mirror the static FileConstants flags pauseInBackground,
 * wifiOnly and voicePrompt, two rows open ProfileAgreementActivity with an extra choosing the
 * agreement, and two rows log out or cancel the account after confirmation. The companion
 * _ViewBinding class assigns the annotated fields and forwards every listed click to onClick. Each
 * switch's value is tracked in its view tag rather than read from the Switch itself, so
 * initSwitches must set the tags before any click arrives.
 */
package com.valdatro.fastqingbuts.activity.profile;

import Android.Android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.BaseActivity;

import media.constants.FileConstants;
import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;

public class ProfileSettingActivity extends BaseActivity {

  @BindView(R.id.app_version)
  public TextView appVersion;

  @BindView(R.id.switch_battery)
  public Switch switchBattery;
  @BindView(R.id.switch_wifi)
  public Switch switchWiFi;
  @BindView(R.id.switch_voice)
  public Switch switchVoice;
  @BindView(R.id.account_cancel)
  public RelativeLayout accountCancel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentWithBar(R.layout.profile_setting, R.layout.app_common_bar);
    // Run before any click can arrive, because onClick reads the tags written here.
    initSwitches();
    initTitleBar();
    connectService();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if(hasFocus){
      // Runs every time the window regains focus, for example on returning from the agreement
      // screen.
      checkClipboardUrl();
    }else{
      return;
    }
  }

  @OnClick({R.id.switch_battery,R.id.switch_wifi,R.id.switch_voice,R.id.account_cancel,R.id.user_agreement,
          R.id.privacy_agreement,R.id.login_out})
  public void onClick(View v) {
    // The three switches share one branch; only the flag they write differs.
    if(v.getId()==R.id.switch_battery||v.getId()==R.id.switch_wifi||v.getId()==R.id.switch_voice){
      Switch toggle = (Switch) v;
      // The tag holds the opposite of the setting: "1" means the flag is currently false. Example:
      // pauseInBackground false gives tag "1"; a click sets pauseInBackground true and the tag to "0".
      boolean checking = "1".equals(toggle.getTag());
      // The track drawable follows the new value: on when the flag is about to become true, off
      // otherwise.
      toggle.setTrackResource(checking ? R.drawable.select_switch_track_on : R.drawable.select_switch_track_off);
      v.setTag(checking ? "0" : "1");
      if(v.getId()==R.id.switch_battery){
       FileConstants.pauseInBackground = checking;
      }else if(v.getId()==R.id.switch_wifi){
        FileConstants.wifiOnly = checking;
      }else if(v.getId()==R.id.switch_voice) {
        FileConstants.voicePrompt = checking;
      }
    }else if(v.getId()==R.id.user_agreement){
      Intent agreementIntent = new Intent(this,ProfileAgreementActivity.class);
      // Extra "flag" selects the document: 1 for the user agreement, 2 for the privacy agreement.
      agreementIntent.putExtra("flag",1);
      startActivity(agreementIntent);
      return;
    }else if(v.getId()==R.id.privacy_agreement){
      Intent agreementIntent = new Intent(this,ProfileAgreementActivity.class);
      agreementIntent.putExtra("flag",2);
      startActivity(agreementIntent);
      return;
    }else if(v.getId()==R.id.login_out){
      if(!Android.isLogin()){
        Alert.showError("请先登陆！");
      }else{
        ConfirmHelper.showConfirm(this, "确定", "取消", "温馨提示", "确定要退出登录吗？", new ConfirmHelper.ConfirmCallback() {
          @Override
          public void onConfirm() {
            // The download broadcast with the clear-tasks extra goes out before Android.loginOut,
            // then the profile broadcast with loginOut true; account cancel below sends the same
            // two broadcasts around Android.accountCancel.
            Intent downloadIntent = new Intent("downloadFragment");
            downloadIntent.putExtra(FileConstants.clearTasksExtra,"");
            sendBroadcast(downloadIntent);
            Android.loginOut();
            Intent profileIntent = new Intent("profile_fragment");
            profileIntent.putExtra("loginOut",true);
            sendBroadcast(profileIntent);
            finish();
          }

          @Override
          public void cancel() {
          }
        });
      }
    }else if(v.getId()==R.id.account_cancel){
      // With flag 0 the click is ignored without any message; initSwitches shows the row only when
      // the flag is 1.
      if(Android.flag()==0){
        return;
      }
      if(!Android.isLogin()){
        Alert.showError("请先登陆");
      }else{
        ConfirmHelper.showConfirm(this, "确认注销", "取消", "温馨提示", "注销将删除当前账号所有数据，请谨慎操作。", new ConfirmHelper.ConfirmCallback() {
          @Override
          public void onConfirm() {
            Intent downloadIntent = new Intent("downloadFragment");
            downloadIntent.putExtra(FileConstants.clearTasksExtra,"");
            sendBroadcast(downloadIntent);

            Android.accountCancel();
            Intent profileIntent = new Intent("profile_fragment");
            profileIntent.putExtra("loginOut",true);
            sendBroadcast(profileIntent);
            finish();
          }

          @Override
          public void cancel() {

          }
        });
      }
    }
  }

  @Override
  public void finish(){
    super.finish();
  }

  public final void initTitleBar() {
    Intent intent = getIntent();
    String versionStr = intent.getStringExtra("version");
    // Text comes from the "version" extra of the starting intent.
    appVersion.setText(versionStr);

    TextView title = barView.findViewById(R.id.bar_title);
    title.setText("设置");
    barView.findViewById(R.id.bar_back).setOnClickListener(this::onBarBackClick);
  }
  public final void initSwitches() {
    // Tag "0" means the flag is true and "1" false; the voice line is written inverted but gives
    // the same mapping.
    switchBattery.setTag(FileConstants.pauseInBackground?"0":"1");
    switchWiFi.setTag(FileConstants.wifiOnly?"0":"1");
    switchVoice.setTag(!FileConstants.voicePrompt?"1":"0");
    // setChecked sets only the initial look; later toggles are driven by the tags.
    switchBattery.setChecked(FileConstants.pauseInBackground);
    switchWiFi.setChecked(FileConstants.wifiOnly);
    switchVoice.setChecked(FileConstants.voicePrompt);
    long flag = Android.flag();
    if(flag==1){
    accountCancel.setVisibility(View.VISIBLE);
    }
  }

  private void onBarBackClick(View v) {
    finish();
  }

}
