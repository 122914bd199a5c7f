/*
 * Connects SearchFavoritesActivity to its layout. Each required view is found in the source view,
 * cast to its field type and assigned. Click, touch, focus and text events are forwarded to the
 * activity's onClick, onTouch, onFocus and onTextChanged. Views that carry listeners, and both
 * TextWatchers, are kept in fields so unbind can detach exactly what was attached. unbind nulls
 * the activity's fields, removes each listener and clears these references; a second call throws
 * because target is already null.
 */
package com.valdatro.fastqingbuts.activity.search;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class SearchFavoritesActivity_ViewBinding implements Unbinder {
  public SearchFavoritesActivity target;

  /**
   * These view references exist only so unbind can remove the listeners set on them.
   */
  public View cleanUrlView;

  public View cleanNameView;

  public View linkUrlView;

  /**
   * Kept because removeTextChangedListener needs the same instance that was added.
   */
  public TextWatcher linkUrlTextWatcher;

  public View linkNameView;

  public TextWatcher linkNameTextWatcher;

  public View openDeleteView;

  public View addFavoritesView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public SearchFavoritesActivity_ViewBinding(final SearchFavoritesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if clean_url is missing from the layout, and castView throws if it
    // is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.clean_url, "field 'cleanUrl' and method 'onClick'");
    target.cleanUrl = Utils.castView(view, R.id.clean_url, "field 'cleanUrl'", RelativeLayout.class);
    cleanUrlView = view;
    // DebouncingOnClickListener drops a click that follows another before it resets, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.clean_name, "field 'cleanName' and method 'onClick'");
    target.cleanName = Utils.castView(view, R.id.clean_name, "field 'cleanName'", RelativeLayout.class);
    cleanNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.linkUrl, "field 'linkUrl', method 'onFocus', and method 'onTextChanged'");
    target.linkUrl = Utils.castView(view, R.id.linkUrl, "field 'linkUrl'", EditText.class);
    linkUrlView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocus(focused, hasFocus);
      }
    });
    // Only onTextChanged forwards to the activity; the before and after callbacks stay empty
    // because the activity binds only that one.
    linkUrlTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(linkUrlTextWatcher);
    view = Utils.findRequiredView(source, R.id.linkName, "field 'linkName', method 'onFocus', and method 'onTextChanged'");
    target.linkName = Utils.castView(view, R.id.linkName, "field 'linkName'", EditText.class);
    linkNameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocus(focused, hasFocus);
      }
    });
    linkNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(linkNameTextWatcher);
    // These two views take no listeners, so they need no reference for unbind.
    target.openDeleteTv = Utils.findRequiredViewAsType(source, R.id.open_delete_tv, "field 'openDeleteTv'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.favorites_list, "field 'listView'", ListView.class);
    // openDelete and add_favorites get no field on the activity, only click and touch listeners.
    view = Utils.findRequiredView(source, R.id.openDelete, "method 'onClick' and method 'onTouch'");
    openDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        // Returns the activity's result, so the activity decides whether the touch is consumed.
        // Because it returns false, the click listener still fires.
        return target.onTouch(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_favorites, "method 'onClick' and method 'onTouch'");
    addFavoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onTouch(touched, event);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFavoritesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields first, so the activity no longer holds these views.
    target.cleanUrl = null;
    target.cleanName = null;
    target.linkUrl = null;
    target.linkName = null;
    target.openDeleteTv = null;
    target.listView = null;

    // Each listener view is cleared of what the constructor attached before its reference is
    // dropped.
    cleanUrlView.setOnClickListener(null);
    cleanUrlView = null;
    cleanNameView.setOnClickListener(null);
    cleanNameView = null;
    linkUrlView.setOnFocusChangeListener(null);
    ((TextView) linkUrlView).removeTextChangedListener(linkUrlTextWatcher);
    linkUrlTextWatcher = null;
    linkUrlView = null;
    linkNameView.setOnFocusChangeListener(null);
    ((TextView) linkNameView).removeTextChangedListener(linkNameTextWatcher);
    linkNameTextWatcher = null;
    linkNameView = null;
    openDeleteView.setOnClickListener(null);
    openDeleteView.setOnTouchListener(null);
    openDeleteView = null;
    addFavoritesView.setOnClickListener(null);
    addFavoritesView.setOnTouchListener(null);
    addFavoritesView = null;
  }
}
