/*
 * Binds ProfileSettingActivity's views: each required view is looked up, cast to its field type
 * where it has one, kept in a field, and given a debouncing click listener that forwards to
 * target.onClick. unbind clears the target's fields and detaches every listener, and may be called
 * only once.
 */
package com.valdatro.fastqingbuts.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class ProfileSettingActivity_ViewBinding implements Unbinder {
  public ProfileSettingActivity target;

  public View switchBatteryView;
  public View switchWifiView;
  public View switchVoiceView;
  public View accountCancelView;
  public View userAgreementView;
  public View privacyAgreementView;
  public View loginOutView;

  @UiThread
  public ProfileSettingActivity_ViewBinding(ProfileSettingActivity target, View source) {
    this.target = target;

    target.appVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersion'", TextView.class);
    // findRequiredView fails with the quoted description when the id is absent, and castView fails
    // when the view is not a Switch.
    View view = Utils.findRequiredView(source, R.id.switch_battery, "field 'switchBattery' and method 'onClick'");
    target.switchBattery = Utils.castView(view, R.id.switch_battery, "field 'switchBattery'", Switch.class);
    switchBatteryView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly after one already handled, so
    // rapid taps do not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_wifi, "field 'switchWiFi' and method 'onClick'");
    target.switchWiFi = Utils.castView(view, R.id.switch_wifi, "field 'switchWiFi'", Switch.class);
    switchWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_voice, "field 'switchVoice' and method 'onClick'");
    target.switchVoice = Utils.castView(view, R.id.switch_voice, "field 'switchVoice'", Switch.class);
    switchVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_cancel, "field 'accountCancel' and method 'onClick'");
    target.accountCancel = Utils.castView(view, R.id.account_cancel, "field 'accountCancel'", RelativeLayout.class);
    accountCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The three rows without a field are kept here only so unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.user_agreement, "method 'onClick'");
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_agreement, "method 'onClick'");
    privacyAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_out, "method 'onClick'");
    loginOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw the exception above.
    this.target = null;

    target.appVersion = null;
    target.switchBattery = null;
    target.switchWiFi = null;
    target.switchVoice = null;
    target.accountCancel = null;

    // Each stored view loses its listener before the reference is dropped, so no click can reach
    // the released target.
    switchBatteryView.setOnClickListener(null);
    switchBatteryView = null;
    switchWifiView.setOnClickListener(null);
    switchWifiView = null;
    switchVoiceView.setOnClickListener(null);
    switchVoiceView = null;
    accountCancelView.setOnClickListener(null);
    accountCancelView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    privacyAgreementView.setOnClickListener(null);
    privacyAgreementView = null;
    loginOutView.setOnClickListener(null);
    loginOutView = null;
  }
}
