/*
 * Screen for entering a link and turning it into a download task. On creation it binds the views,
 * connects to the background service, and either pre-fills the input with `Android.getTipUrl()` or
 * shows a hint. Tapping the add button runs two native calls, `parseUrl` then `addDownload`, and
 * checks `Result.Code` after each. On success it shows a message, hides the keyboard and closes.
 * Each time the window gains focus, the input is focused and the clipboard is checked for a link.
 */
package com.valdatro.fastqingbuts.activity;

import Android.Android;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ui.dialog.Alert;
import app.util.JsonUtil;
import app.util.LoginHelper;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.valdatro.fastqingbuts.R;

import org.json.JSONObject;

public class AddActivity extends BaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This calls setContentView, which runs the ButterKnife bind, so `addInput` is set before
        // it is used below.
        setContentWithBar(R.layout.app_activity_add, R.layout.app_add_bar);

        initBarCancel();

        connectService();

        // Pre-fills only when the tip URL is non-empty and `getCacheIsTipUrl` is false; otherwise
        // the add-task tip is shown as a hint.
        if(!"".equals(Android.getTipUrl())
            && !Android.getCacheIsTipUrl()){
            addInput.setText(Android.getTipUrl());
        }
        else{
            addInput.setHint(Android.getAddTaskTip());
        }
    }

    @OnTouch(R.id.add_button)
    public boolean onTouch(View view, MotionEvent event) {
        // Dims the button to 0.8 alpha while pressed and restores it on release or cancel.
        // Returning false lets the click listener still receive the tap.
        if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            view.setAlpha(1);
        }
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            view.setAlpha(0.8f);
        }
        return false;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.add_button)
    public void onClick(View view) {
        String url=addInput.getText().toString();
        if("".equals(url)){
            return;
        }

        // The raw text goes to `parseUrl` first, and only that result's `Content` is passed on to
        // `addDownload`. A `Code` of 0 means success at each step.
        JSONObject res=JsonUtil.parseJson(Android.parseUrl(url));
        JSONObject status=res.optJSONObject("Result");
        if(status.optInt("Code") != 0){
            Alert.showError(status.optString("Message"));
            return;
        }

        res=JsonUtil.parseJson(Android.addDownload(res.optString("Content")));
        status=res.optJSONObject("Result");
        // -20000 is checked before the generic non-zero branch, so this case opens login instead
        // of showing an error.
        if(status.optInt("Code") == -20000){
            LoginHelper.startLogin(this);
            return;
        }
        else if(status.optInt("Code") != 0){
            Alert.showError(status.optString("Message"));
            return;
        }

        Alert.showSuccess("添加成功！");

        addInput.clearFocus();
        // Hides the soft keyboard before finish so it does not stay open over the previous screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addInput.getWindowToken(),0);

        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(!hasFocus) return;
        addInput.setFocusable(true);
        addInput.setFocusableInTouchMode(true);
        addInput.requestFocus();

        // The returned URL is ignored here. The call can still show the create-task dialog for a
        // non-http link it finds in the clipboard.
        checkClipboardUrl();
    }

    public final void initBarCancel(){
        RelativeLayout barCancel=barView.findViewById(R.id.bar_cancel);
        barCancel.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @BindView(R.id.add_input)
    public EditText addInput;
}
