/*
 * A one-button message dialog created through SingleButtonDialogBuilder: the builder collects the
 * title, message, button text and a listener. onCreate inflates dialog_alert, and bindViews copies
 * the non-empty texts onto the views and wires the button. The dialog stays open after a click
 * unless the listener dismisses it.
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
 * 单个按钮的通用提示框
 */
public class SingleButtonDialog extends Dialog {

  public final String title;
  public final String message;
  public final String buttonText;
  public final ButtonClickListener listener;

  public SingleButtonDialog(@NonNull Context context,
                            String title, String message,
                            String buttonText,
                            ButtonClickListener listener) {
    super(context, R.style.ConfirmDialog);
    this.title = title;
    this.message = message;
    this.buttonText = buttonText;
    this.listener = listener;
  }

  private void onButtonClicked(View view) {

    // Throws a NullPointerException with this message when no listener was given; this happens at
    // click time, not at build time.
    Objects.requireNonNull(listener, "clicklistener is not null");

    listener.onClick(view);
  }

  public final void bindViews() {

    Button okButton = this.findViewById(R.id.btn_ok);
    TextView titleView = this.findViewById(R.id.tv_title); //标题文字
    TextView messageView = this.findViewById(R.id.tv_message); //提示文字


    // title, message and buttonText must be non-null because isEmpty is called on each; an empty
    // one leaves the text from dialog_alert in place.
    if (!this.title.isEmpty()) {
      titleView.setText(this.title); //设置标题文字
    }

    if (!this.message.isEmpty()) {
      messageView.setText(this.message); //设置提示文字
    }

    if (!this.buttonText.isEmpty()) {
      okButton.setText(this.buttonText); //设置按钮文字
    }

    okButton.setOnClickListener((view) -> {
      this.onButtonClicked(view);
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // 无标题
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The fixed dialog_alert layout must contain btn_ok, tv_title and tv_message; setContentView
    // comes after requestWindowFeature, as the window requires.
    this.setContentView(R.layout.dialog_alert);

    this.setCanceledOnTouchOutside(false); // 外部点击无效

    this.bindViews();
  }

  public static class SingleButtonDialogBuilder {
    public Context context;
    public String title;
    public String message;
    public String buttonText;
    public ButtonClickListener listener;

    public SingleButtonDialogBuilder(Context context) {
      this.context = context;
    }

    /**
     * Fields left unset reach the dialog as null; only the listener may stay null, and then only
     * until the button is pressed.
     */
    public SingleButtonDialog build() {
      return new SingleButtonDialog(this.context, this.title, this.message, this.buttonText, this.listener);
    }

    public SingleButtonDialogBuilder message(String message) {
      this.message = message;
      return this;
    }

    /**
     * Sets the text and the listener together, since the only button needs both.
     */
    public SingleButtonDialogBuilder button(String buttonText, ButtonClickListener listener) {
      this.buttonText = buttonText;
      this.listener = listener;
      return this;
    }

    public SingleButtonDialogBuilder title(String title) {
      this.title = title;
      return this;
    }
  }

  public static SingleButtonDialog.SingleButtonDialogBuilder builder(Context context) {
    return new SingleButtonDialog.SingleButtonDialogBuilder(context);
  }

  /**
   * 自定义点击回调接口
   */
  public interface ButtonClickListener {
    /**
     * 点击回调
     *
     * @param view View
     */
    void onClick(View view);
  }

}
