/*
 * Connects DownloadFragment to its inflated layout. The constructor looks up the four required
 * views, casts them into the fragment's fields, and routes the list view's long-click and touch
 * events to itemLongClick and onTouch. The list view is kept in downloadListView so unbind can
 * detach both listeners and null the fields, and a second unbind throws IllegalStateException.
 */
package com.valdatro.fastqingbuts.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class DownloadFragment_ViewBinding implements Unbinder {
  public DownloadFragment target;

  public View downloadListView;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public DownloadFragment_ViewBinding(final DownloadFragment target, View source) {
    this.target = target;

    View view;
    target.memoryTipRL = Utils.findRequiredViewAsType(source, R.id.memory_tip_rl, "field 'memoryTipRL'", RelativeLayout.class);
    target.memoryTip = Utils.findRequiredViewAsType(source, R.id.memory_tip, "field 'memoryTip'", TextView.class);
    // One lookup serves the field and both listeners, so the error description names all three in
    // case the view is missing.
    view = Utils.findRequiredView(source, R.id.download_list_view, "field 'listView', method 'itemLongClick', and method 'onTouch'");
    target.listView = Utils.castView(view, R.id.download_list_view, "field 'listView'", ListView.class);
    downloadListView = view;
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        return target.itemLongClick(itemView, position);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onTouch(event);
      }
    });
    target.mainBackground = Utils.findRequiredViewAsType(source, R.id.mainBackground, "field 'mainBackground'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadFragment target = this.target;
    // target doubles as the bound flag: clearing it right after this check makes any repeated
    // unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memoryTipRL = null;
    target.memoryTip = null;
    target.listView = null;
    target.mainBackground = null;

    ((AdapterView<?>) downloadListView).setOnItemLongClickListener(null);
    downloadListView.setOnTouchListener(null);
    downloadListView = null;
  }
}
