/*
 * Binds the row views of a DownloadOpenAdapter.ViewHolder to its fields and sends debounced taps
 * on the file item to the holder's onClick. The constructor looks each view up by id in the given
 * row and fails if any is missing. unbind() clears the fields and the click listener, and can run
 * only once per binding.
 */
package com.valdatro.fastqingbuts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdatro.fastqingbuts.R;

public class DownloadOpenAdapter$ViewHolder_ViewBinding implements Unbinder {

    public DownloadOpenAdapter.ViewHolder target;

    public View fileItemView;

    @UiThread
    public DownloadOpenAdapter$ViewHolder_ViewBinding(final DownloadOpenAdapter.ViewHolder target,
            View source) {
        this.target = target;

        View view;
        // The description string goes into the error message if the view is missing; the view is
        // kept in fileItemView so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.file_item, "field 'fileItem' and method 'onClick'");
        target.fileItem = Utils.castView(view, R.id.file_item, "field 'fileItem'", LinearLayout.class);
        fileItemView = view;
        // DebouncingOnClickListener ignores a second tap that arrives in the same frame, so one
        // toggle cannot be applied twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.fileIcon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'fileIcon'", ImageView.class);
        target.fileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", TextView.class);
        target.fileSize = Utils.findRequiredViewAsType(source, R.id.file_size, "field 'fileSize'", TextView.class);
        target.fileChoose = Utils.findRequiredViewAsType(source, R.id.file_choose, "field 'fileChoose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadOpenAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileItem = null;
        target.fileIcon = null;
        target.fileName = null;
        target.fileSize = null;
        target.fileChoose = null;

        // Removing the listener stops a detached row from still calling the holder's onClick.
        fileItemView.setOnClickListener(null);
        fileItemView = null;
    }
}
