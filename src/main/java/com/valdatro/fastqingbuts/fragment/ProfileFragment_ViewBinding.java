/*
 * Connects ProfileFragment's annotated fields and its onClick handler to the views of an inflated
 * layout, and later undoes that connection. The constructor looks up each id in the source view,
 * assigns the typed fields, and puts a debouncing click listener that forwards to target.onClick
 * on six views. It keeps those six views in its own fields so unbind can remove their listeners.
 * unbind also nulls the fragment's fields and may run only once.
 */
package com.valdatro.fastqingbuts.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.view.AsyncRadiusImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which also uses it to detect an earlier unbind.
   */
  public ProfileFragment target;

  public View viewWxLogin;

  public View viewVip;

  public View viewShareApp;

  public View viewOpenQq;

  public View viewOpenWebsite;

  public View viewOpenSetting;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not of the given class; the quoted text names the
    // field in that error.
    target.head = Utils.findRequiredViewAsType(source, R.id.wx_header, "field 'head'", AsyncRadiusImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.uuid = Utils.findRequiredViewAsType(source, R.id.uuid, "field 'uuid'", TextView.class);
    target.vipName = Utils.findRequiredViewAsType(source, R.id.vipName, "field 'vipName'", TextView.class);
    target.vipPage = Utils.findRequiredViewAsType(source, R.id.vipPage, "field 'vipPage'", TextView.class);
    target.userInfoL = Utils.findRequiredViewAsType(source, R.id.userInfo, "field 'userInfoL'", LinearLayout.class);
    // wxLogin is both a field and a click target, so the view is found once, cast for the field
    // and kept for removing its listener later; vip below works the same way.
    view = Utils.findRequiredView(source, R.id.wxLogin, "field 'wxLogin' and method 'onClick'");
    target.wxLogin = Utils.castView(view, R.id.wxLogin, "field 'wxLogin'", LinearLayout.class);
    viewWxLogin = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // debounced, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip, "field 'vip' and method 'onClick'");
    target.vip = Utils.castView(view, R.id.vip, "field 'vip'", RelativeLayout.class);
    viewVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // share_app, open_qq, open_website and open_setting have no fields in the fragment, so these
    // views are held only here.
    view = Utils.findRequiredView(source, R.id.share_app, "method 'onClick'");
    viewShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_qq, "method 'onClick'");
    viewOpenQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_website, "method 'onClick'");
    viewOpenWebsite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_setting, "method 'onClick'");
    viewOpenSetting = view;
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
    ProfileFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.nickName = null;
    target.uuid = null;
    target.vipName = null;
    target.vipPage = null;
    target.userInfoL = null;
    target.wxLogin = null;
    target.vip = null;

    // Removing each listener stops the view from holding onto the listener and, through it, the
    // fragment.
    viewWxLogin.setOnClickListener(null);
    viewWxLogin = null;
    viewVip.setOnClickListener(null);
    viewVip = null;
    viewShareApp.setOnClickListener(null);
    viewShareApp = null;
    viewOpenQq.setOnClickListener(null);
    viewOpenQq = null;
    viewOpenWebsite.setOnClickListener(null);
    viewOpenWebsite = null;
    viewOpenSetting.setOnClickListener(null);
    viewOpenSetting = null;
  }
}
