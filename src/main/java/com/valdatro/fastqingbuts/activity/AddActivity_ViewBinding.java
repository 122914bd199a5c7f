/*
 * ButterKnife view binding for AddActivity. The constructor finds the required views in `source`,
 * assigns `addInput`, and sends the add button's clicks and touches to the activity's `onClick`
 * and `onTouch`. `unbind` clears the field and both listeners, and throws if called a second time.
 */
package com.valdatro.fastqingbuts.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class AddActivity_ViewBinding implements Unbinder {
    public AddActivity target;

    public View addButtonView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public AddActivity_ViewBinding(AddActivity target, View source) {
        this.target = target;

        target.addInput = Utils.findRequiredViewAsType(source, R.id.add_input, "field 'addInput'", EditText.class);
        
        View view;
        // Both listeners go on the same view, and the stored reference lets `unbind` remove them
        // later.
        view = Utils.findRequiredView(source, R.id.add_button, "method 'onClick' and method 'onTouch'");
        addButtonView = view;
        // DebouncingOnClickListener drops further clicks that arrive in quick succession after the
        // first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the activity's result, which is false, so the touch does not consume the
                // event and the click still fires.
                return target.onTouch(v, event);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddActivity target = this.target;
        // `target` is nulled on the first call, so any later call lands here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addInput = null;

        addButtonView.setOnClickListener(null);
        addButtonView.setOnTouchListener(null);
        addButtonView = null;
    }
}
