/*
 * Wires a SearchFavoritesAdapter.ViewHolder to the views of one inflated row, and later removes
 * that wiring. The constructor looks up thirteen views by id from the source view and stores them
 * in the holder's fields. It forwards taps on the four delete_r views to the holder's onClick, and
 * long presses on the four delete_tv views to its itemLongClick. The eight views that carry
 * listeners are also kept in this object's own fields, so unbind can detach their listeners after
 * it clears the holder. unbind may run only once per binding.
 */
package com.valdatro.fastqingbuts.adapter;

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

public class SearchFavoritesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets this to null, and that null is how a second unbind call is
   * detected.
   */
  public SearchFavoritesAdapter.ViewHolder target;

  /**
   * Kept apart from the holder's deleteR1 so unbind can still reach the view and remove its click
   * listener after the holder field is nulled; the same holds for the other three delete_r views.
   */
  public View viewDeleteR1;

  public View viewDeleteR2;

  public View viewDeleteR3;

  public View viewDeleteR4;

  /**
   * The four delete_tv views are kept for the same reason, so unbind can remove their long-click
   * listeners.
   */
  public View viewDeleteTv1;

  public View viewDeleteTv2;

  public View viewDeleteTv3;

  public View viewDeleteTv4;

  /**
   * Each lookup is required, so a layout that lacks any of the thirteen ids, or holds one of the
   * wrong type, makes Butter Knife's Utils throw instead of leaving a field null.
   */
  @UiThread
  public SearchFavoritesAdapter$ViewHolder_ViewBinding(final SearchFavoritesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The five container views have no listeners, so a typed lookup is enough and no extra
    // reference is kept for them.
    target.deleteItem = Utils.findRequiredViewAsType(source, R.id.delete_item, "field 'deleteItem'", LinearLayout.class);
    target.deleteItem1 = Utils.findRequiredViewAsType(source, R.id.delete_item1, "field 'deleteItem1'", RelativeLayout.class);
    target.deleteItem2 = Utils.findRequiredViewAsType(source, R.id.delete_item2, "field 'deleteItem2'", RelativeLayout.class);
    target.deleteItem3 = Utils.findRequiredViewAsType(source, R.id.delete_item3, "field 'deleteItem3'", RelativeLayout.class);
    target.deleteItem4 = Utils.findRequiredViewAsType(source, R.id.delete_item4, "field 'deleteItem4'", RelativeLayout.class);
    // Views with a listener are found as plain views first, cast into the holder field, and kept
    // here. The description string only appears in the error if the id is missing or the cast
    // fails.
    view = Utils.findRequiredView(source, R.id.delete_r1, "field 'deleteR1' and method 'onClick'");
    target.deleteR1 = Utils.castView(view, R.id.delete_r1, "field 'deleteR1'", RelativeLayout.class);
    viewDeleteR1 = view;
    // DebouncingOnClickListener suppresses a rapid repeat click, so a quick double tap on a delete
    // control reaches onClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_r2, "field 'deleteR2' and method 'onClick'");
    target.deleteR2 = Utils.castView(view, R.id.delete_r2, "field 'deleteR2'", RelativeLayout.class);
    viewDeleteR2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_r3, "field 'deleteR3' and method 'onClick'");
    target.deleteR3 = Utils.castView(view, R.id.delete_r3, "field 'deleteR3'", RelativeLayout.class);
    viewDeleteR3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_r4, "field 'deleteR4' and method 'onClick'");
    target.deleteR4 = Utils.castView(view, R.id.delete_r4, "field 'deleteR4'", RelativeLayout.class);
    viewDeleteR4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv1, "field 'deleteTv1' and method 'itemLongClick'");
    target.deleteTv1 = Utils.castView(view, R.id.delete_tv1, "field 'deleteTv1'", TextView.class);
    viewDeleteTv1 = view;
    // Long clicks use a plain listener so the boolean from itemLongClick goes back to the
    // framework unchanged.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.itemLongClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv2, "field 'deleteTv2' and method 'itemLongClick'");
    target.deleteTv2 = Utils.castView(view, R.id.delete_tv2, "field 'deleteTv2'", TextView.class);
    viewDeleteTv2 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.itemLongClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv3, "field 'deleteTv3' and method 'itemLongClick'");
    target.deleteTv3 = Utils.castView(view, R.id.delete_tv3, "field 'deleteTv3'", TextView.class);
    viewDeleteTv3 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.itemLongClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_tv4, "field 'deleteTv4' and method 'itemLongClick'");
    target.deleteTv4 = Utils.castView(view, R.id.delete_tv4, "field 'deleteTv4'", TextView.class);
    viewDeleteTv4 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.itemLongClick(clicked);
      }
    });
  }

  /**
   * Clears every holder field first and then detaches every listener. Calling it a second time
   * throws IllegalStateException, because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copying target into a local lets the null check and the field clearing use one reference
    // after this.target has been reset.
    SearchFavoritesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteItem = null;
    target.deleteItem1 = null;
    target.deleteItem2 = null;
    target.deleteItem3 = null;
    target.deleteItem4 = null;
    target.deleteR1 = null;
    target.deleteR2 = null;
    target.deleteR3 = null;
    target.deleteR4 = null;
    target.deleteTv1 = null;
    target.deleteTv2 = null;
    target.deleteTv3 = null;
    target.deleteTv4 = null;

    // The anonymous listeners capture the holder, so they are removed from the views themselves;
    // otherwise a view would keep the holder reachable.
    viewDeleteR1.setOnClickListener(null);
    viewDeleteR1 = null;
    viewDeleteR2.setOnClickListener(null);
    viewDeleteR2 = null;
    viewDeleteR3.setOnClickListener(null);
    viewDeleteR3 = null;
    viewDeleteR4.setOnClickListener(null);
    viewDeleteR4 = null;
    viewDeleteTv1.setOnLongClickListener(null);
    viewDeleteTv1 = null;
    viewDeleteTv2.setOnLongClickListener(null);
    viewDeleteTv2 = null;
    viewDeleteTv3.setOnLongClickListener(null);
    viewDeleteTv3 = null;
    viewDeleteTv4.setOnLongClickListener(null);
    viewDeleteTv4 = null;
  }
}
