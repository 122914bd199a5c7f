/*
 * ButterKnife view binding for LoginActivity. The constructor assigns the agreement text, the
 * checkbox image and the login button to the activity. It sends clicks from both the login button
 * and the loginXY view to the activity's `onClick`. `unbind` nulls those fields, removes both
 * click listeners, and throws if called a second time.
 */
package com.valdatro.fastqingbuts.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class LoginActivity_ViewBinding implements Unbinder {
    public LoginActivity target;

    public View login;
    public View loginXY;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.loginUserXY = Utils.findRequiredViewAsType(source, R.id.loginUserXY, "field 'loginUserXY'", TextView.class);
        target.loginImage = Utils.findRequiredViewAsType(source, R.id.loginImage, "field 'loginImage'", ImageView.class);
        
        View view;
        // The login view is both stored on the activity as a Button and given a click listener.
        view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onClick'");
        target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
        login = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // loginXY gets only a click listener; the activity has no field for it, so the binding
        // keeps the reference for `unbind`.
        view = Utils.findRequiredView(source, R.id.loginXY, "method 'onClick'");
        loginXY = view;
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
        LoginActivity target = this.target;
        // `target` is nulled on the first call, so any repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loginUserXY = null;
        target.loginImage = null;
        target.login = null;

        login.setOnClickListener(null);
        login = null;

        loginXY.setOnClickListener(null);
        loginXY = null;
    }
}
