/*
 * Turns agreement text into tappable links and shows the first-launch agreement dialog that uses
 * that text. Each "用户协议" and "隐私政策" in the text gets a span that opens ProfileAgreementActivity
 * with flag 1 or 2. The dialog holder builds a ConfirmDialog, shows it, and only then swaps the
 * message for the linked version. Both buttons dismiss the dialog before calling the listener.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.profile.ProfileAgreementActivity;

/**
 * 用户协议与隐私政策的文字链接和首次启动的协议提示框
 */
public class TextLinkUtil {

    /**
     * 文字中的"用户协议"打开用户协议页(flag 1)，"隐私政策"打开隐私政策页(flag 2)
     */
    public static SpannableString linkify(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        setLinks(context, spannable, text, "用户协议", 1);
        setLinks(context, spannable, text, "隐私政策", 2);
        return spannable;
    }

    /**
     * Marks every non-overlapping occurrence of keyword, because each search resumes just past the
     * previous match. For "用户协议用户协议", spans cover 0–4 and 4–8. A keyword that is absent leaves the
     * spannable unchanged.
     */
    public static void setLinks(Context context, SpannableString spannable, String text, String keyword, int flag) {
        int start = text.indexOf(keyword);
        while (start >= 0) {
            spannable.setSpan(new AgreementSpan(context, flag), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
    }

    /**
     * 首次启动的协议提示框，同意或不同意后关闭
     */
    public static void showAgreementDialog(Activity activity, AgreementListener listener) {
        new AgreementHolder(activity, listener);
    }

    public static class AgreementHolder {

        /**
         * Assigned only after build(), but the button lambdas read it at click time, when it is
         * already set.
         */
        public ConfirmDialog dialog;

        public AgreementHolder(Activity activity, final AgreementListener listener) {

            String message = activity.getString(R.string.agreement_dialog_message);

            ConfirmDialog.ConfirmDialogBuilder builder = ConfirmDialog.builder(activity);

            builder.title("用户协议与隐私政策");

            builder.message(message);

            // Dismissing first means the listener runs with the dialog already closed, whether it
            // then starts an activity or finishes one.
            builder.ok("同意", (View view) -> {
                dialog.dismiss();
                listener.onAgree();
            });

            builder.cancel("不同意", (View view) -> {
                dialog.dismiss();
                listener.cancel();
            });

            dialog = builder.build();

            // 必须选择同意或不同意
            dialog.setCancelable(false);

            dialog.show();

            // 提示文字在 show 时绑定，之后换成带链接的文字
            dialog.messageView.setText(linkify(activity, message));
            // Without LinkMovementMethod the spans are drawn but taps never reach
            // AgreementSpan.onClick; the transparent highlight removes the tint drawn on the
            // tapped link.
            dialog.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.messageView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * 打开协议页的链接
     */
    public static class AgreementSpan extends ClickableSpan {

        public Context context;
        public int flag;

        public AgreementSpan(Context context, int flag) {
            this.context = context;
            this.flag = flag;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(context, ProfileAgreementActivity.class);
            intent.putExtra("flag", flag);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; an
            // activity context starts it in the current task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Links are drawn in the theme colour and without the default underline.
            ds.setColor(ContextCompat.getColor(context, R.color.theme));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 协议提示框回调
     */
    public interface AgreementListener {
        /**
         * 同意
         */
        void onAgree();

        /**
         * 不同意
         */
        void cancel();
    }
}
