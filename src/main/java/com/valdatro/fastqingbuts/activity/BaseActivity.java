/*
 * Shared base for the app's screens. It handles content and custom action-bar setup with a
 * ButterKnife rebind, an optional bound connection to `BaseService`, brightness reapplied on
 * resume, and clipboard link detection. Subclasses call `setContentWithBar` to set the layout and
 * bar, then optionally `connectService`; onDestroy unbinds both the service and the views.
 * `checkClipboardUrl` reads the watcher obtained in onCreate and may open a confirm dialog that
 * creates a download task through the native `Android` layer.
 */
package com.valdatro.fastqingbuts.activity;

import Android.Android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import media.constants.FileConstants;
import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;
import app.util.ClipboardWatcher;
import app.util.JsonUtil;
import app.util.LoginHelper;
import app.util.StringUtil;
import app.util.SystemUtil;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valdatro.fastqingbuts.service.BaseService;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds translucent navigation only on API levels below Lollipop; on newer versions this
        // does nothing.
        setTranslucentNavigation();

        clipboardWatcher=ClipboardWatcher.getInstance();
    }

    public void setTranslucentNavigation(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    // Colors the status bar and lets the content view draw below it.
    public static void setStatusBarColor(Activity activity, int color){
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Takes the first child of the content frame; the null check covers a call made before any
        // content view is set.
        View contentChild = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        if (contentChild != null) {
            ViewCompat.setFitsSystemWindows(contentChild, false);
            ViewCompat.requestApplyInsets(contentChild);
        }
    }

    public void onDestroy() {
        super.onDestroy();

        // `serviceConnection` is non-null only if `connectService` or `connectServiceWithCallback`
        // ran.
        if(serviceConnection != null)
            unbindService(serviceConnection);
        unbinder.unbind();
    }

    public void onResume() {
        super.onResume();
        
        // Once brightness was changed elsewhere, every screen reapplies the stored value on each
        // resume.
        if(FileConstants.brightnessChanged){
            SystemUtil.adjustBrightness(this,
                    false, FileConstants.brightness);
        }
    }

    public void setContentWithBar(int layout, int bar){
        setContentWithBar(layout, bar, false);
    }

    /**
     * The layout is set first, which binds the views. The bar is inflated with no parent and
     * handed to the action bar as its custom view.
     */
    public void setContentWithBar(int layout, int bar, boolean hideBar){
        setContentView(layout);

        barView=LayoutInflater.from(this).inflate(bar,null);
        setupActionBar(barView, hideBar);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // Each setContentView override rebinds, so `unbinder` always refers to the most recent
        // content.
        unbinder= ButterKnife.bind(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        unbinder= ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        unbinder= ButterKnife.bind(this);
    }

    public void setupActionBar(View view, boolean hide){
        ActionBar.LayoutParams abParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        ActionBar actionBar = getSupportActionBar();
        // The custom view is set even when `hide` is true, so the bar is ready if it is shown
        // later.
        actionBar.setCustomView(view, abParams);
        if(hide){
            actionBar.hide();
        }

        // Shows only the custom view: no title, logo or up arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public ServiceConnection serviceConnection;

    public BaseService.ServiceBinder serviceBinder;

    public void connectService(){
        connectServiceWithCallback(null);
    }

    /**
     * `serviceBinder` stays null until onServiceConnected runs, and `callback` may be null.
     * BIND_AUTO_CREATE starts the service if it is not already running.
     */
    public void connectServiceWithCallback(SuccessCallback callback){
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceBinder = (BaseService.ServiceBinder) service;

                if(callback != null){
                    callback.success();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent bindIntent=new Intent(this, BaseService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public Point getScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();

        // `getSize` excludes system decorations such as the navigation bar; `getRealSize` below
        // includes the full physical display.
        display.getSize(outSize);

        return outSize;
    }

    public Point getRealScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();

        display.getRealSize(outSize);

        return outSize;
    }

    /**
     * Returns the clipboard text when it is an http url; otherwise offers to
     * create a task for a link found in it and returns null.
     */
    public String checkClipboardUrl(){
        String url=clipboardWatcher.readClipboard();
        if (StringUtil.isEmpty(url)) return null;

        if(StringUtil.isHttpUrl(url)){
            return url;
        }

        // Used only when the text is not already an http URL. If stripping whitespace makes it a
        // URL, the clip is reset before the dialog shows, so the same clip is not offered again.
        String trimUrl=StringUtil.removeWhitespace(url);
        if(StringUtil.isUrl(trimUrl)){
            clipboardWatcher.resetLastClip();

            showCreateTaskDialog(trimUrl);
        }

        return null;
    }

    public final void showCreateTaskDialog(String url){
        ConfirmHelper.showConfirm(this,
                "创建任务",
                "取消",
                "监测到一个链接，是否要立即创建任务？",
                url,
                new ConfirmHelper.ConfirmCallback() {
                    public void onConfirm() {
                        // Sends the URL itself to `addDownload`, without the `parseUrl` step that
                        // AddActivity uses.
                        JSONObject res=JsonUtil.parseJson(Android.addDownload(url));
                        JSONObject status=res.optJSONObject("Result");

                        int code=status.optInt("Code");
                        // -20000 must be tested before `code<0`; otherwise it would show an error
                        // instead of opening login. A code of 10011 shows a loading dialog for the
                        // returned `Uuid`, and other non-negative codes do nothing.
                        if(code==-20000){
                            LoginHelper.startLogin(getActivity());
                            return;
                        }
                        else if(code<0){
                            Alert.showError(status.optString("Message"));
                            return;
                        }
                        else if(code==10011){
                            Alert.showLoadingDelay(getActivity(), "正在加载...", 20, res.optString("Uuid"));
                        }

                    }

                    public void cancel() {
                    }
                });
    }

    /**
     * Lets anonymous callbacks reach the activity, where `this` would refer to the callback
     * itself.
     */
    public Activity getActivity(){
        return this;
    }

    public Unbinder unbinder;

    public View barView;

    public ClipboardWatcher clipboardWatcher;

    public interface SuccessCallback {
        void success();
    }
}
