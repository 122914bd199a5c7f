/*
 * Binds the required content TextView of ProfileAgreementActivity when constructed, failing with
 * the quoted field name if it is missing, and clears it on unbind.
 */
package com.valdatro.fastqingbuts.activity.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class ProfileAgreementActivity_ViewBinding implements Unbinder {
  public ProfileAgreementActivity target;

  @UiThread
  public ProfileAgreementActivity_ViewBinding(ProfileAgreementActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileAgreementActivity target = this.target;
    // target is nulled before the field is cleared, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
