/*
 * Connects MainActivity's annotated fields and tab click handler to the inflated views, and undoes
 * this later. The constructor looks up each required view, assigns it to the activity, attaches a
 * debounced click listener to each of the three tabs that calls onClickTab, and loads the tab
 * title array. unbind clears those fields and listeners and can be called only once.
 */
package com.valdatro.fastqingbuts.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.view.TabView;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity activity;

  /**
   * The tab views are kept here so unbind can remove their click listeners.
   */
  public View tabDownloadCenterView;

  public View tabSearchView;

  public View tabProfileView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity activity, View source) {
    this.activity = activity;

    // The required lookups throw when the id is missing or has the wrong type; the message names
    // the field.
    activity.tabBottomBar = Utils.findRequiredViewAsType(source, R.id.tab_bottom_bar, "field 'tabBottomBar'", LinearLayout.class);
    activity.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tab_download_center, "field 'tabDownloadCenter' and method 'onClickTab'");
    activity.tabDownloadCenter = Utils.castView(view, R.id.tab_download_center, "field 'tabDownloadCenter'", TabView.class);
    tabDownloadCenterView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another one, so a double
    // tap does not run showTab twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_search, "field 'tabSearch' and method 'onClickTab'");
    activity.tabSearch = Utils.castView(view, R.id.tab_search, "field 'tabSearch'", TabView.class);
    tabSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_profile, "field 'tabProfile' and method 'onClickTab'");
    activity.tabProfile = Utils.castView(view, R.id.tab_profile, "field 'tabProfile'", TabView.class);
    tabProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickTab(clicked);
      }
    });
    activity.tabTitles = source.getContext().getResources().getStringArray(R.array.tab_array);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity activity = this.activity;
    // A second call throws because activity is already null.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.tabBottomBar = null;
    activity.viewPager = null;
    activity.tabDownloadCenter = null;
    activity.tabSearch = null;
    activity.tabProfile = null;

    View tabDownloadCenterView = this.tabDownloadCenterView;
    tabDownloadCenterView.setOnClickListener(null);
    this.tabDownloadCenterView = null;

    View tabSearchView = this.tabSearchView;
    tabSearchView.setOnClickListener(null);
    this.tabSearchView = null;

    View tabProfileView = this.tabProfileView;
    tabProfileView.setOnClickListener(null);
    this.tabProfileView = null;

  }
}
