/*
 * Binds a DownloadTopAdapter.ViewHolder to one inflated row. The constructor looks up each
 * required view by id, stores it in the holder's field, and attaches listeners that pass icon
 * clicks, click-area clicks and click-area touches to the holder. unbind undoes this by nulling
 * the holder's fields and detaching those listeners. It can succeed only once per binding.
 */
package com.valdatro.fastqingbuts.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class DownloadTopAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the looked-up views. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  public DownloadTopAdapter.ViewHolder target;

  public View viewImgIcon;

  /**
   * No holder field receives the click area, so this reference is the only way unbind can detach
   * its click and touch listeners.
   */
  public View viewBtnClick;

  /**
   * Each required lookup throws if source lacks the id, naming the quoted field or method in the
   * message, so the row layout must contain every id used here.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public DownloadTopAdapter$ViewHolder_ViewBinding(final DownloadTopAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.downloadItem = Utils.findRequiredViewAsType(source, R.id.download_item, "field 'downloadItem'", LinearLayout.class);
    // The icon is both a holder field and a click target, so it is found once as a plain View,
    // then cast for the field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.img_icon, "field 'fileIcon' and method 'onClick'");
    target.fileIcon = Utils.castView(view, R.id.img_icon, "field 'fileIcon'", ImageView.class);
    viewImgIcon = view;
    // The debouncing listener drops repeat clicks that come before the previous one is handled. It
    // then calls the holder's onClick, which tells the icon and the click area apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.downloadStatus = Utils.findRequiredViewAsType(source, R.id.download_status, "field 'downloadStatus'", ImageView.class);
    target.fileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'fileName'", TextView.class);
    target.fileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'fileSize'", TextView.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.tv_download_progress, "field 'downloadProgress'", TextView.class);
    target.downloadSpeed = Utils.findRequiredViewAsType(source, R.id.tv_download_speed, "field 'downloadSpeed'", TextView.class);
    target.downloadTip = Utils.findRequiredViewAsType(source, R.id.tv_download_tip, "field 'downloadTip'", TextView.class);
    target.cloudPlay = Utils.findRequiredViewAsType(source, R.id.btn_cloud_play, "field 'cloudPlay'", ImageView.class);
    target.localPlay = Utils.findRequiredViewAsType(source, R.id.btn_local_play, "field 'localPlay'", ImageView.class);
    target.openFile = Utils.findRequiredViewAsType(source, R.id.btn_open_file, "field 'openFile'", ImageView.class);
    target.downloadPercentL = Utils.findRequiredViewAsType(source, R.id.btn_download_percent, "field 'downloadPercentL'", LinearLayout.class);
    target.downloadPercent = Utils.findRequiredViewAsType(source, R.id.downloadPercent, "field 'downloadPercent'", SeekBar.class);
    target.downloadList = Utils.findRequiredViewAsType(source, R.id.download_list, "field 'downloadList'", LinearLayout.class);
    target.downloadSuccess = Utils.findRequiredViewAsType(source, R.id.download_success, "field 'downloadSuccess'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_click, "method 'onClick' and method 'onTouch'");
    viewBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The holder's result is returned as is. Its onTouch returns false, so the touch is not
    // consumed and the click listener above still fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return target.onTouch(view, event);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadTopAdapter.ViewHolder target = this.target;
    // target is cleared before any view is touched, so a repeated call fails here instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadItem = null;
    target.fileIcon = null;
    target.downloadStatus = null;
    target.fileName = null;
    target.fileSize = null;
    target.downloadProgress = null;
    target.downloadSpeed = null;
    target.downloadTip = null;
    target.cloudPlay = null;
    target.localPlay = null;
    target.openFile = null;
    target.downloadPercentL = null;
    target.downloadPercent = null;
    target.downloadList = null;
    target.downloadSuccess = null;

    viewImgIcon.setOnClickListener(null);
    viewImgIcon = null;
    viewBtnClick.setOnClickListener(null);
    viewBtnClick.setOnTouchListener(null);
    viewBtnClick = null;
  }
}
