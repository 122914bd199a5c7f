/*
 * Binds the views of a video screen's layout into a VideoActivity's fields and routes their clicks
 * and touches back to it. The constructor looks up each view by id, casts it to the field's widget
 * type and stores it on the target. Five views get debounced click listeners that call
 * target.onClick, and the player view gets a touch listener that calls target.onTouch. Views that
 * carry listeners are also kept in this object's own fields so that unbind can detach them. unbind
 * may run only once per instance and clears both the target's fields and the listeners.
 */
package com.valdatro.fastqingbuts.activity.video;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null value here to tell that the
   * bindings were already cleared.
   */
  public VideoActivity target;

  /**
   * Each of the six View fields below holds a view that has a listener attached, so unbind can
   * remove it. For pauseButton and fullButton this is the only reference, since the activity gets
   * no field for them.
   */
  public View continueButton;

  public View backButton;

  public View lockButton;

  public View videoPlayerView;

  public View pauseButton;

  public View fullButton;

  /**
   * Every lookup is required: if an id is missing from source or the view has the wrong type, the
   * Utils call throws, and its message includes the quoted description. Any fields assigned before
   * the failure stay set on the target.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    // Reused scratch variable for the views that need both a field and a listener.
    View view;
    target.fileName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'fileName'", TextView.class);
    target.fileSize = Utils.findRequiredViewAsType(source, R.id.fileSize, "field 'fileSize'", TextView.class);
    target.downloadProgressInfo = Utils.findRequiredViewAsType(source, R.id.downloadProgressInfo, "field 'downloadProgressInfo'", RelativeLayout.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.downloadProgress, "field 'downloadProgress'", TextView.class);
    target.downloadSpeed = Utils.findRequiredViewAsType(source, R.id.downloadSpeed, "field 'downloadSpeed'", TextView.class);
    target.downloadPercent = Utils.findRequiredViewAsType(source, R.id.downloadPercent, "field 'downloadPercent'", SeekBar.class);
    target.downloadTip = Utils.findRequiredViewAsType(source, R.id.downloadTip, "field 'downloadTip'", TextView.class);
    // Views with a listener are first fetched as a plain View so the listener can be attached to
    // it. They are then cast separately, so a type mismatch is reported against the field name.
    view = Utils.findRequiredView(source, R.id.continueButton, "field 'btnContinue' and method 'onClick'");
    target.btnContinue = Utils.castView(view, R.id.continueButton, "field 'btnContinue'", ImageView.class);
    continueButton = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives before its re-enable
    // step, which it posts to the main thread, has run. A fast double tap therefore reaches
    // onClick once, and that window is shared by all five buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All buttons call the same onClick, so the activity has to tell them apart by the id of
        // v.
        target.onClick(v);
      }
    });
    target.downloadInfo = Utils.findRequiredViewAsType(source, R.id.downloadInfo, "field 'downloadInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lock, "field 'lock' and method 'onClick'");
    target.lock = Utils.castView(view, R.id.lock, "field 'lock'", ImageView.class);
    lockButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.seekPlay = Utils.findRequiredViewAsType(source, R.id.seekPlay, "field 'seekPlay'", SeekBar.class);
    target.videoPlayerLayout = Utils.findRequiredViewAsType(source, R.id.videoPlayerLayout, "field 'videoPlayerLayout'", RelativeLayout.class);
    // The player surface is bound with a touch listener rather than a click listener. Touch events
    // are not debounced, so every motion event is passed on.
    view = Utils.findRequiredView(source, R.id.videoPlayer, "field 'videoPlayer' and method 'onTouch'");
    target.videoPlayer = Utils.castView(view, R.id.videoPlayer, "field 'videoPlayer'", VLCVideoLayout.class);
    videoPlayerView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The boolean from the activity decides whether the event counts as handled and stops
        // here.
        return target.onTouch(v, event);
      }
    });
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.currentTime, "field 'currentTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.pauseImage = Utils.findRequiredViewAsType(source, R.id.pauseImage, "field 'pauseImage'", ImageView.class);
    target.fullImage = Utils.findRequiredViewAsType(source, R.id.fullImage, "field 'fullImage'", ImageView.class);
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", RelativeLayout.class);
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'bottom'", RelativeLayout.class);
    target.seekVideoR = Utils.findRequiredViewAsType(source, R.id.seekVideoR, "field 'seekVideoR'", RelativeLayout.class);
    target.seekVideo = Utils.findRequiredViewAsType(source, R.id.seekVideo, "field 'seekVideo'", SeekBar.class);
    target.seekVideoTimeR = Utils.findRequiredViewAsType(source, R.id.seekVideoTimeR, "field 'seekVideoTimeR'", RelativeLayout.class);
    target.seekVideoTime = Utils.findRequiredViewAsType(source, R.id.seekVideoTime, "field 'seekVideoTime'", TextView.class);
    target.seekBrightnessR = Utils.findRequiredViewAsType(source, R.id.seekBrightnessR, "field 'seekBrightnessR'", RelativeLayout.class);
    target.seekBrightness = Utils.findRequiredViewAsType(source, R.id.seekBrightness, "field 'seekBrightness'", SeekBar.class);
    target.seekBrightnessIcon = Utils.findRequiredViewAsType(source, R.id.seekBrightnessIcon, "field 'seekBrightnessIcon'", ImageView.class);
    target.seekAudioR = Utils.findRequiredViewAsType(source, R.id.seekAudioR, "field 'seekAudioR'", RelativeLayout.class);
    target.seekAudio = Utils.findRequiredViewAsType(source, R.id.seekAudio, "field 'seekAudio'", SeekBar.class);
    target.seekAudioIcon = Utils.findRequiredViewAsType(source, R.id.seekAudioIcon, "field 'seekAudioIcon'", ImageView.class);
    // Only a listener is bound here. The pauseImage and fullImage views bound above are separate
    // widgets that the activity updates itself.
    view = Utils.findRequiredView(source, R.id.pauseButton, "method 'onClick'");
    pauseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fullButton, "method 'onClick'");
    fullButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // this.target is cleared before any other work, so a second call to unbind throws instead of
    // clearing things twice.
    VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references once unbind has run. Any
    // access to these fields after this point yields null.
    target.fileName = null;
    target.fileSize = null;
    target.downloadProgressInfo = null;
    target.downloadProgress = null;
    target.downloadSpeed = null;
    target.downloadPercent = null;
    target.downloadTip = null;
    target.btnContinue = null;
    target.downloadInfo = null;
    target.back = null;
    target.lock = null;
    target.title = null;
    target.seekPlay = null;
    target.videoPlayerLayout = null;
    target.videoPlayer = null;
    target.currentTime = null;
    target.totalTime = null;
    target.loading = null;
    target.pauseImage = null;
    target.fullImage = null;
    target.top = null;
    target.bottom = null;
    target.seekVideoR = null;
    target.seekVideo = null;
    target.seekVideoTimeR = null;
    target.seekVideoTime = null;
    target.seekBrightnessR = null;
    target.seekBrightness = null;
    target.seekBrightnessIcon = null;
    target.seekAudioR = null;
    target.seekAudio = null;
    target.seekAudioIcon = null;

    // The anonymous listeners hold the final target parameter, so removing them from the views
    // breaks the link from the view tree back to the activity.
    continueButton.setOnClickListener(null);
    continueButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    lockButton.setOnClickListener(null);
    lockButton = null;
    // The touch listener is removed separately, through setOnTouchListener, because it was
    // installed that way and not as a click listener.
    videoPlayerView.setOnTouchListener(null);
    videoPlayerView = null;
    pauseButton.setOnClickListener(null);
    pauseButton = null;
    fullButton.setOnClickListener(null);
    fullButton = null;
  }
}
