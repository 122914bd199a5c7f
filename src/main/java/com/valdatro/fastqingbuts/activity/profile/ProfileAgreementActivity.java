/*
 * Shows either the user agreement or the privacy policy under the common title bar, chosen by the
 * integer "flag" extra on the starting intent. Only the value 2 selects the privacy policy; any
 * other value, or a missing extra (which defaults to 1), selects the user agreement. Each time the
 * window gains focus, the page also runs the base class's clipboard URL check.
 */
package com.valdatro.fastqingbuts.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.BaseActivity;

/**
 * 协议页：flag 为 1 显示用户协议，为 2 显示隐私政策
 */
public class ProfileAgreementActivity extends BaseActivity {

    @BindView(R.id.content)
    public TextView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithBar(R.layout.profile_agreement, R.layout.app_common_bar);
        initContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus does nothing here; the check runs again every time focus comes back.
        if (!hasFocus) return;

        checkClipboardUrl();
    }

    public final void initContent() {
        // Flag 3, for example, falls through to the user agreement, because the test is equality
        // with 2.
        boolean privacy = getIntent().getIntExtra("flag", 1) == 2;

        //标题
        TextView title = barView.findViewById(R.id.bar_title);
        title.setText(privacy ? "隐私政策" : "用户协议");

        //返回键
        View back = barView.findViewById(R.id.bar_back);
        back.setOnClickListener(v -> finish());

        content.setText(privacy ? R.string.agreement_privacy : R.string.agreement_user);
    }
}
