/*
 * Connects SearchFragment's view fields and handler methods to the views in an inflated layout.
 * For each view it looks the view up by id, then either assigns it to a fragment field or attaches
 * a listener that forwards to the fragment. unbind reverses every step and clears the fragment's
 * view fields. The required lookups throw if an id is missing from the layout, and unbind may run
 * only once.
 */
package com.valdatro.fastqingbuts.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class SearchFragment_ViewBinding implements Unbinder {
  public SearchFragment target;

  public View inputView;
  public TextWatcher inputWatcher;
  public View clearButton;
  public View favoritesButton;

  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.search_input, "field 'searchInput', method 'onEditorAction', method 'onFocus', and method 'onTextChanged'");
    target.searchInput = Utils.castView(view, R.id.search_input, "field 'searchInput'", EditText.class);
    inputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        target.onEditorAction(textView, actionId, event);
        // Returning true marks every editor action as handled, whatever onEditorAction did with
        // it.
        return true;
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocus(focused, hasFocus);
      }
    });
    // Only onTextChanged forwards to the fragment. The watcher is kept in a field so that unbind
    // can remove this exact instance.
    inputWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(inputWatcher);
    target.searchClean = Utils.findRequiredViewAsType(source, R.id.search_clean, "field 'searchClean'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.search_clean_rl, "method 'onClick'");
    clearButton = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click has been
    // handled, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_favorites_rl, "method 'onClick'");
    favoritesButton = view;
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
    SearchFragment target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields keeps the fragment from holding views that belong to a destroyed
    // layout.
    target.webView = null;
    target.searchInput = null;
    target.searchClean = null;

    ((TextView) inputView).setOnEditorActionListener(null);
    inputView.setOnFocusChangeListener(null);
    ((TextView) inputView).removeTextChangedListener(inputWatcher);
    inputWatcher = null;
    inputView = null;
    clearButton.setOnClickListener(null);
    clearButton = null;
    favoritesButton.setOnClickListener(null);
    favoritesButton = null;
  }
}
