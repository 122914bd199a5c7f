/*
 * Shows the app's dialogs and toasts from static methods. Loading dialogs are tracked in a map by
 * a caller-chosen id: showLoading closes any dialog under the same id, shows a new one, schedules
 * an automatic close after the timeout, and stores the dialog with that timer's Handler. This lets
 * dismissLoadingByKey close the dialog and cancel the timer together. Single-button alerts go
 * through AlertDialogHolder, which builds a SingleButtonDialog and closes it before running the
 * click callback. Toasts inflate a custom layout whose icon depends on the ToastType.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valdatro.fastqingbuts.App;
import com.valdatro.fastqingbuts.R;

import app.util.StringUtil;
import app.util.SystemUtil;
import app.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示弹窗
 */
public class Alert {

  /**
   * Holds at most one entry per id; an entry is removed before it is dismissed, whether the caller
   * or the timeout closes it.
   */
  public static Map<String, LoadBean> loadingDialogs = new HashMap<>();
  public static SingleButtonDialog singleButtonDialog;

  public static void dismissLoadingBean(LoadBean loadBean) {

    // A null window token means the dialog's window is no longer attached, so dismiss is skipped;
    // the handler is cleared in either case to drop the pending timeout.
    if (loadBean.loading.getWindow().getDecorView().getWindowToken() != null) {
      //window已销毁时不执行dismiss
      loadBean.loading.dismiss();
    }

    loadBean.handler.removeCallbacksAndMessages(null);
  }

  public static class LoadBean {

    /**
     * loading对话框
     */
    public LoadingDialog loading;

    /**
     * 超时自动关闭用的Handler
     */
    public Handler handler;

    public LoadBean(LoadingDialog loading, Handler handler) {
      this.loading = loading;
      this.handler = handler;
    }

    public LoadBean() {
    }

    /**
     * Lets equals require both sides to accept each other, so a subclass that overrides canEqual
     * keeps equality symmetric.
     */
    public boolean canEqual(Object o) {
      return o instanceof LoadBean;
    }

    public Handler getHandler() {
      return handler;
    }

    public LoadingDialog getLoading() {
      return loading;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof LoadBean)) {
        return false;
      }
      LoadBean other = (LoadBean) o;
      if (!other.canEqual(this)) {
        return false;
      }
      LoadingDialog thisLoading = getLoading();
      LoadingDialog otherLoading = other.getLoading();
      if (thisLoading == null ? otherLoading != null : !thisLoading.equals(otherLoading)) {
        return false;
      }
      Handler thisHandler = getHandler();
      Handler otherHandler = other.getHandler();
      if (thisHandler == null ? otherHandler != null : !thisHandler.equals(otherHandler)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      LoadingDialog thisLoading = getLoading();
      // With both fields null: (43 + 59) * 59 + 43 = 6061.
      int result = (thisLoading == null ? 43 : thisLoading.hashCode()) + 59;
      Handler thisHandler = getHandler();
      return result * 59 + (thisHandler != null ? thisHandler.hashCode() : 43);
    }

    @Override
    public String toString() {
      return "Alert.LoadBean(loading=" + getLoading() + ", handler=" + getHandler() + ")";
    }

  }

  /**
   * 显示单个按钮
   *
   * @param btnText  按钮上的文字
   */
  public static void showSingleButton(final Activity activity,
                                      String btnText,
                                      String title,
                                      String message,
                                      final ClickCallback listener) {

    //避免同类型弹出多个弹窗
    if (Alert.singleButtonDialog != null) {
      // Clears whatever single-button dialog the static field holds before a new holder is
      // created.
      Alert.singleButtonDialog.dismiss();
      Alert.singleButtonDialog.cancel();
      Alert.singleButtonDialog = null;
    }

    // The holder shows its dialog from its constructor, so the new instance itself is not kept.
    new Alert.AlertDialogHolder(activity, btnText, title, message, listener);
  }

  public static class AlertDialogHolder {

    public SingleButtonDialog.SingleButtonDialogBuilder builder;
    public SingleButtonDialog dialog = null;

    public AlertDialogHolder(Activity activity, String btnText, String title, String message, final ClickCallback listener) {

      this.builder = SingleButtonDialog.builder(activity);

      builder.title(title);

      builder.message(message);

      builder.button(btnText, (view) -> {
        handleClick(listener, view);
      });

      this.dialog = builder.build();

      this.dialog.show();

    }

    private void handleClick(final ClickCallback listener, View view) {
      // The null check and the reset make any click after the first do nothing. The dialog is
      // dismissed before the listener runs, so the listener may open another dialog.
      if (this.dialog != null) {
        this.dialog.dismiss();
        listener.onClick();
        this.dialog = null;
      }
    }
  }

  /**
   * 自定义点击回调接口
   */
  public interface ClickCallback {
    void onClick();
  }

  /**
   * 显示等待提示
   */
  public static void showLoading(Activity activity, String message, float timeOut, String id) {

    try {

      // Reusing an id replaces its dialog instead of stacking a second one on top.
      dismissLoadingByKey(id);

      LoadingDialog loading = new LoadingDialog(activity, message);

      loading.show();

      // The returned Handler is kept so that a manual close can cancel this timeout.
      Handler handler = ThreadUtil.runDelayed(() -> {

        //如果之前没关闭，则自动关闭
        dismissLoadingByKey(id);

      }, timeOut);

      loadingDialogs.put(id, new LoadBean(loading, handler));

    } catch (Exception e) {
    }

  }

  public static void showLoadingDelay(Activity activity, String message, int waitTime, final String id) {
    // A null window token means the activity window is not attached yet; the call is then retried
    // once after 0.2, and the int waitTime is passed on as the float timeout.
    if (activity.getWindow().getDecorView().getWindowToken() != null) {
      showLoading(activity, message, waitTime, id);
    } else {
      ThreadUtil.runDelayed(() -> {
        showLoading(activity, message, waitTime, id);
      }, 0.2f);
    }
  }

  public static class LoadingDialog extends Dialog {

    public String message;

    public LoadingDialog(@NonNull Context context, String message) {
      super(context, R.style.ConfirmDialog);
      this.message = message;
    }

    /**
     * Writes the same message to tip and tipBg and sets the background layer's alpha to 0.7;
     * onCreate must have set the content first so that these views exist.
     */
    public final void bindViews() {
      TextView tv = this.findViewById(R.id.tip); //提示文字
      tv.setText(this.message); //设置提示文字
      TextView tvBg = this.findViewById(R.id.tipBg); //提示文字
      tvBg.setText(this.message); //设置提示文字
      RelativeLayout rlBg = this.findViewById(R.id.loadingBg);
      rlBg.setAlpha(0.7f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // 无标题
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The no-title feature is requested before setContentView, because window features cannot be
      // changed once content is set.
      this.setContentView(R.layout.dialog_loading);

      Window dialogWindow = this.getWindow();
      dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景
      // Dimming is switched on, but the dimAmount of 0 below makes it invisible.
      dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //启用背景变暗

      WindowManager.LayoutParams lp;
      lp = dialogWindow.getAttributes();
      lp.dimAmount = 0f; //遮罩透明度为0
      lp.gravity = Gravity.CENTER;
      dialogWindow.setAttributes(lp);

      this.setCanceledOnTouchOutside(false); // 外部点击无效

      this.bindViews();
    }

  }

  //=============================自定义toast=================================//

  /**
   * 提示
   *
   * @param msg      消息内容
   * @param type     提示类型
   * @param duration 显示时长，0代表短时间显示，1代表长时间显示
   */
  public static void showToast(String msg, ToastType type, int duration) {

    Context context = App.getAppContext();

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.dialog_toast, null);

    TextView tv = view.findViewById(R.id.tip); //提示文字
    tv.setText(msg); //设置提示内容
    TextView tvBg = view.findViewById(R.id.tipBg); //提示文字
    tvBg.setText(msg); //设置提示内容
    RelativeLayout rl = view.findViewById(R.id.toastBg);
    rl.setAlpha(0.7f);

    ImageView img = view.findViewById(R.id.img);
    // SUCCESS and ERROR only swap the icon. MESSAGE hides the icon and sets the text's bottom
    // margin to 0 when its parent is a LinearLayout or RelativeLayout, leaving other layout types
    // untouched.
    if (type == ToastType.SUCCESS) {
      img.setImageDrawable(context.getResources().getDrawable(R.mipmap.toast_ok));
    }
    if (type == ToastType.ERROR) {
      img.setImageDrawable(context.getResources().getDrawable(R.mipmap.toast_no));
    }
    if (type == ToastType.MESSAGE) {
      img.setVisibility(View.GONE); //隐藏图标
      ViewGroup.LayoutParams params = tv.getLayoutParams();
      if (params instanceof LinearLayout.LayoutParams) {
        ((LinearLayout.LayoutParams) params).bottomMargin = SystemUtil.dpToPx(context, 0);
      } else if (params instanceof RelativeLayout.LayoutParams) {
        ((RelativeLayout.LayoutParams) params).bottomMargin = SystemUtil.dpToPx(context, 0);
      }
    }

    // Built from the application context, so no activity is needed to show it; duration is
    // Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
    Toast toast = new Toast(context);
    //setGravity方法用于设置位置
    toast.setGravity(Gravity.CENTER, 0, 0);
    //setDuration方法：设置显示时长
    toast.setDuration(duration);
    //添加View控件
    toast.setView(view);
    //显示Toast
    toast.show();
  }

  public enum ToastType {
    SUCCESS, ERROR, MESSAGE
  }

  public static void showSuccess(String msg) {
    showToast(msg, ToastType.SUCCESS, Toast.LENGTH_SHORT);
  }

  public static void showError(String msg) {
    showToast(msg, ToastType.ERROR, Toast.LENGTH_SHORT);
  }

  //===============================================================//

  /**
   * 将对应的加载框关闭
   *
   * @param id 加载框的标识
   */
  public static void dismissLoadingByKey(String id) {

    // Empty ids are never looked up, so the timeout of a loading dialog shown with an empty id
    // does nothing.
    if (StringUtil.isEmpty(id)) {
      return;
    }

    // Uses remove rather than get, so a second close for the same id finds nothing and returns.
    LoadBean loadBean = loadingDialogs.remove(id);

    if (loadBean == null) {
      return;
    }

    dismissLoadingBean(loadBean);


  }
}
