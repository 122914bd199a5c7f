/*
 * Shows one confirmation dialog at a time and tracks it in a static field. showConfirm dismisses
 * any dialog still held there. ConfirmHolder then builds a new ConfirmDialog whose buttons dismiss
 * it, clear the field and then call onConfirm or cancel.
 */
package ui.dialog;

import android.app.Activity;
import android.view.View;

public class ConfirmHelper {

  public static ConfirmDialog dialog;

  public static void showConfirm(Activity activity,
                                 String okText,
                                 String cancelText,
                                 String tip,
                                 String detail,
                                 ConfirmHelper.ConfirmCallback callback) {

    if (ConfirmHelper.dialog != null) {
      ConfirmHelper.dialog.dismiss();
      ConfirmHelper.dialog = null;
    }

    new ConfirmHelper.ConfirmHolder(activity, okText, cancelText, tip, detail, callback);
  }

  public static class ConfirmHolder {

    public ConfirmHolder(Activity activity,
                         String okText,
                         String cancelText,
                         String tip,
                         String detail,
                         final ConfirmCallback callback) {

      ConfirmDialog.ConfirmDialogBuilder builder = ConfirmDialog.builder(activity);

      builder.title(tip);

      builder.message(detail);

      builder.ok(okText, (View view) -> {

        // Both buttons check the static field, so once either button has fired, the other does
        // nothing.
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
          callback.onConfirm();
        }

      });

      builder.cancel(cancelText, (View view) -> {

        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
          callback.cancel();
        }

      });

      ConfirmHelper.dialog = builder.build();

      // Clears the field only if it still holds this dialog, so dismissing an older dialog cannot
      // erase a newer one.
      ConfirmHelper.dialog.setOnDismissListener(d -> { if (dialog == d) dialog = null; });

      ConfirmHelper.dialog.show();

    }

  }

  /**
   * 自定义点击回调接口
   */
  public interface ConfirmCallback {
    /**
     * 确认点击回调
     */
    void onConfirm();

    /**
     * 取消点击回调
     */
    void cancel();
  }
}
