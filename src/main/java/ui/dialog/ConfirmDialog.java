/*
 * A two-button confirmation dialog created through ConfirmDialogBuilder: the builder collects an
 * optional layout, the texts and two click listeners, and build passes them to the constructor.
 * onCreate inflates the layout, and bindViews copies the non-empty texts onto the views and wires
 * both buttons to their listeners. The dialog never dismisses itself on a click; the listeners
 * decide.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdatro.fastqingbuts.R;

import java.util.Objects;

/**
 * 左右带有按钮的通用提示框
 */
public class ConfirmDialog extends Dialog {

  /**
   * 0 selects the default dialog_confirm layout; a custom layout must contain views with the ids
   * btn_ok, btn_cancel, tv_title and tv_message.
   */
  public final int layoutId;
  public final String title;
  public final String message;
  public final String okText;
  public final String cancelText;
  public final OkClickListener okListener;
  public final CancelClickListener cancelListener;

  public TextView messageView;
  public Button okButton;
  public Button cancelButton;
  public TextView titleView;

  public ConfirmDialog(@NonNull Context context,
                       int layoutId,
                       String title, String message,
                       String okText, String cancelText,
                       OkClickListener okListener, CancelClickListener cancelListener) {
    super(context, R.style.ConfirmDialog);
    this.layoutId = layoutId;
    this.title = title;
    this.message = message;
    this.okText = okText;
    this.cancelText = cancelText;
    this.okListener = okListener;
    this.cancelListener = cancelListener;
  }

  private void onOkClicked(View view) {

    // A click with no listener set throws a NullPointerException carrying this message instead of
    // being ignored.
    Objects.requireNonNull(okListener, "clicklistener is not null");

    okListener.onClick(view);
  }

  private void onCancelClicked(View view) {

    Objects.requireNonNull(cancelListener, "clicklistener is not null");

    cancelListener.onClick(view);
  }

  public final void bindViews() {

    this.okButton = this.findViewById(R.id.btn_ok); //确定按钮
    this.cancelButton = this.findViewById(R.id.btn_cancel); //取消按钮
    this.titleView = this.findViewById(R.id.tv_title); //标题文字
    this.messageView = this.findViewById(R.id.tv_message); //提示文字


    // Each text must be non-null, since isEmpty is called on it; an empty string keeps whatever
    // text the layout defines.
    if (!this.title.isEmpty()) {
      this.titleView.setText(this.title); //设置标题文字
    }

    if (!this.message.isEmpty()) {
      this.messageView.setText(this.message); //设置提示文字
    }

    if (!this.okText.isEmpty()) {
      this.okButton.setText(this.okText); //设置按钮文字
    }

    if (!this.cancelText.isEmpty()) {
      this.cancelButton.setText(this.cancelText); //设置按钮文字
    }

    // The buttons call the private handlers, which check for a listener only at click time.
    this.okButton.setOnClickListener((view) -> {
      this.onOkClicked(view);
    });

    this.cancelButton.setOnClickListener((view) -> {
      this.onCancelClicked(view);
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // 无标题
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Layout id 0 falls back to dialog_confirm; setting the content after requestWindowFeature
    // keeps the order the window requires.
    this.setContentView(this.layoutId == 0 ? R.layout.dialog_confirm : this.layoutId);

    this.setCanceledOnTouchOutside(false); // 外部点击无效

    this.bindViews();
  }

  public static class ConfirmDialogBuilder {
    public Context context;
    public int layoutId;
    public String title;
    public String message;
    public String okText;
    public String cancelText;
    public OkClickListener okListener;
    public CancelClickListener cancelListener;

    public ConfirmDialogBuilder(Context context) {
      this.context = context;
    }

    /**
     * Fields left unset reach the dialog as null or 0: a null text fails in bindViews, a null
     * listener fails only when its button is clicked, and layoutId 0 picks the default layout.
     */
    public ConfirmDialog build() {
      return new ConfirmDialog(this.context, this.layoutId, this.title, this.message,
              this.okText, this.cancelText, this.okListener, this.cancelListener);
    }

    public ConfirmDialogBuilder message(String message) {
      this.message = message;
      return this;
    }

    public ConfirmDialogBuilder cancel(String cancelText, CancelClickListener cancelListener) {
      this.cancelText = cancelText;
      this.cancelListener = cancelListener;
      return this;
    }

    public ConfirmDialogBuilder ok(String okText, OkClickListener okListener) {
      this.okText = okText;
      this.okListener = okListener;
      return this;
    }

    public ConfirmDialogBuilder title(String title) {
      this.title = title;
      return this;
    }
  }

  /**
   * Entry point for the builder; the context given here becomes the dialog's context.
   */
  public static ConfirmDialog.ConfirmDialogBuilder builder(Context context) {
    return new ConfirmDialog.ConfirmDialogBuilder(context);
  }

  /**
   * 自定义点击回调接口
   */
  public interface OkClickListener {
    /**
     * 点击回调
     *
     * @param view View
     */
    void onClick(View view);
  }

  /**
   * 自定义点击回调接口
   */
  public interface CancelClickListener {
    /**
     * 点击回调
     *
     * @param view View
     */
    void onClick(View view);
  }

}
