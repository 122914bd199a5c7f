/*
 * Turns broadcasts carrying a numeric code, a message, a uuid and a content string into actions on
 * the download screen and the rest of the app. onReceive parses the code and first handles login,
 * VIP and other negative codes, then a switch updates the shared task list, forwards payloads to
 * other screens as package-scoped broadcasts, shows update or VIP dialogs, or starts downloads and
 * playback, optionally behind an ad. The task list and fragment are shared with the
 * DownloadFragment passed to the constructor, so edits made here appear only after its adapter is
 * notified. The updateDialog field ties showUpdateDialog to its click, cancel and
 * download-progress callbacks.
 */
package com.valdatro.fastqingbuts.fragment.response;

import Android.Android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valdatro.fastqingbuts.activity.LoginActivity;
import com.valdatro.fastqingbuts.activity.profile.VipActivity;
import com.valdatro.fastqingbuts.bean.DownloadInfo;
import com.valdatro.fastqingbuts.bean.OpenFileData;
import com.valdatro.fastqingbuts.bean.Task;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import media.constants.FileConstants;
import ui.dialog.Alert;
import ui.dialog.ConfirmDialog;
import ui.dialog.ConfirmHelper;
import app.util.LoginHelper;
import app.common.core.util.UpdateHelper;
import app.util.JsonUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResponseReceiver extends BroadcastReceiver {
    /**
     * Taken once in the constructor, so it holds whatever getActivity returned at that moment
     * rather than tracking later reattachment.
     */
    public Activity activity;
    public DownloadFragment fragment;
    /**
     * Same list instance the caller passes in; tasks unknown to it are inserted at index 0 by
     * updateTaskMessage.
     */
    public List<Task> tasks;
    /**
     * Set by showUpdateDialog and cleared only by onUpdateCancel; updateDownloadProgress drops
     * progress while it is null.
     */
    public ConfirmDialog updateDialog;

    public ResponseReceiver(DownloadFragment downloadFragment, List<Task> tasks) {
        this.fragment = downloadFragment;
        this.activity = downloadFragment.getActivity();
        this.tasks = tasks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code arrives as a string extra. The -20000 test must come before the generic
        // negative branch, otherwise a login request would only show as an error message.
        int code = Integer.valueOf(intent.getStringExtra("code"));
        String message = intent.getStringExtra("message");
        String uuid = intent.getStringExtra("uuid");
        String content = intent.getStringExtra("content");

        if(code == -20000){
            requireLogin(uuid, message);
            return;
        }

        // -10016 is negative, so it has to be matched here before the code < 0 branch turns it
        // into a plain error.
        if(code == -10016 || code == 10018){
            Alert.dismissLoadingByKey(uuid);
            showVipPrompt(message);
            return;
        }

        if(code < 0){
            Alert.dismissLoadingByKey(uuid);
            Alert.showError(message);
            return;
        }

        // Only non-negative codes reach the switch; any code not listed is ignored.
        switch (code){
            case 10010:
            case 10001:
            case 10002:
            case 10019:
                // These four codes share one path; updateTaskMessage shows a success toast only
                // for 10010 and may open a folder only for 10001.
                updateTaskMessage(code, message, uuid, content);
                return;
            case 10003:
                resetDownloads();
                return;
            case 10005:
                broadcastUserInfo(uuid, content);
                return;
            case 10006:
                sendSearchData(content);
                return;
            case 10007:
                sendSearchJs(content);
                return;
            case 10008:
                storeQqGroupKey(content);
                return;
            case 10009:
                showUpdateDialog(content);
                return;
            case 10013:
                handleDownloadCommand(content);
                return;
            case 10014:
                LoginHelper.logout(context);
                return;
            case 10015:
                Intent favoriteIntent = new Intent("favorites_activity");
                // The content travels under an empty-string extra key, so the favorites receiver
                // must read it with that same key.
                favoriteIntent.putExtra("", content);
                favoriteIntent.setPackage(fragment.getActivity().getPackageName());
                fragment.getActivity().sendBroadcast(favoriteIntent);
                return;
            case 10016:
                Alert.dismissLoadingByKey(uuid);
                openPayPage(content);
                return;
            case 10017:
                refreshVipInfo(content);
                return;
        }
    }

    /**
     * Chooses by order: a failed ad that was required shows an error; a required ad that did not
     * succeed asks Android.isNeedClickAd and plays only when it returns 0 (-1 and other values do
     * nothing); otherwise, meaning success or no ad required, it plays. Example: needAd true,
     * success false, adFailed false, result 0 gives playTask.
     */
    private void handleTaskAdClick(boolean needAd, Task task, int type, boolean success, boolean adFailed) {
        if (adFailed && needAd) {
            Alert.showError("广告加载异常，请重试！");
        } else if (!success && needAd) {
            long needClick = Android.isNeedClickAd(task.uuid, type);
            if (needClick != -1) {
                if (needClick == 0) {
                    this.fragment.adapter.playTask(task, type);
                }
            }
        } else {
            this.fragment.adapter.playTask(task, type);
        }
    }

    public void storeQqGroupKey(String qqGroupKey) {
        FileConstants.qqGroupKey = qqGroupKey;
    }

    /**
     * Stops every task first, then sends a null video task with the flag set to true.
     */
    public final void resetDownloads() {
        this.fragment.stopAllTasks();
        this.fragment.sendVideoTask(null, true);
    }

    public final void openPayPage(String content) {
        JSONObject json = JsonUtil.toJsonObject(content);
        if (json == null) {
            return;
        }
        // VIP info is requested before the pay page opens; an unparseable content returns earlier
        // and does neither.
        Android.getVipInfo();
        String payUrl = json.optString("payUrl");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
    }

    /**
     * With isSkipToHomeUpdate the url opens in an external viewer. Otherwise an already present
     * file at the computed update path is installed directly, and only a missing one is
     * downloaded, with progress reported into the dialog text.
     */
    private void onUpdateClick(boolean isSkipToHomeUpdate, String url, String fileName, final long fileSize, Map headers, View v) {
        if (isSkipToHomeUpdate) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            String updatePath = UpdateHelper.getUpdatePath(activity, fileName, fileSize);
            if (new File(updatePath).exists()) {
                UpdateHelper.installApk(activity, updatePath);
            } else {
                updateDialog.messageView.setText("更新中...");
                UpdateHelper.downloadUpdate(activity, url, fileName, fileSize, headers, (info) -> updateDownloadProgress(info));
            }
        }
    }

    /**
     * A forced update (isNowUpdate) makes cancel do nothing, so the dialog stays open; only a
     * non-forced cancel dismisses it and clears the field.
     */
    private void onUpdateCancel(boolean isNowUpdate, View v) {
        if (!isNowUpdate) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * The percent is truncated by the int cast, so 57.9 is shown as 57%.
     */
    private void updateDownloadProgress(DownloadInfo downloadInfo) {
        if (updateDialog == null) return;
        if (downloadInfo.isDownloadFail) {
            updateDialog.messageView.setText("更新失败，请重试！");
        } else {
            updateDialog.messageView.setText(downloadInfo.isComplete ? "更新完成！" : "更新进度：" + ((int) downloadInfo.downloadPercent) + "%");
        }
    }

    /**
     * Looks up the task by uuid and lets fragment.parseTask fill it from content; if parsing fails
     * the method returns before the adapter is notified. An unknown uuid creates a new Task that
     * is prepended only after it parses. Non-folder tasks refresh the title speed and, if they are
     * the task in the player, are re-sent to it.
     */
    public final void updateTaskMessage(int code, String message, String uuid, String content) {
        if (code == 10010) {
            Alert.dismissLoadingByKey(uuid);
            Alert.showSuccess(message);
        }
        Task task = null;
        if (tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                if (!tasks.get(i).uuid.equals(uuid)) {
                    continue;
                }
                task = tasks.get(i);
                if (!fragment.parseTask(content, task)) {
                    return;
                }
                task.setMessage(message);
                break;
            }
        }
        if (task == null) {
            task = new Task();
            if (!fragment.parseTask(content, task)) {
                return;
            }
            task.setMessage(message);
            tasks.add(0, task);
        }

        if (!task.isDir) {
            fragment.updateTitleSpeed(task, false);
            if (FileConstants.playerTaskUuid.equals(task.uuid)) {
                fragment.sendVideoTask(task, false);
            }
        }
        fragment.adapter.notifyDataSetChanged();

        // The inner test excludes 10019, so a folder opens only for 10001 and only when it holds
        // at least one file.
        if(code == 10001 || code == 10019){
            if(task.isDir && task.files.size() != 0 && code != 10019){
                fragment.adapter.openTask(task);
            }
        }
    }

    /**
     * Only a "rotation" value of "0" stores "days" and "vipTime" and notifies the vip and
     * profile_fragment receivers; any other value calls Android.getVipInfo again after one second
     * on a new background thread.
     */
    public final void refreshVipInfo(String content) {
        JSONObject json = JsonUtil.toJsonObject(content);
        System.out.println("-------------vip刷新中-------------" + json);
        if (json == null) {
            return;
        }
        String retryCount = json.optString("days");
        String token = json.optString("vipTime");
        String isSingle = json.optString("rotation");
        if ("0".equals(isSingle)) {
            FileConstants.retryCount = Integer.valueOf(retryCount);
            FileConstants.token = token;
            Intent vipIntent = new Intent("vip");
            vipIntent.putExtra("vipInfo", "");
            vipIntent.setPackage(activity.getPackageName());
            activity.sendBroadcast(vipIntent);
            Intent fragmentIntent = new Intent("profile_fragment");
            fragmentIntent.putExtra("vipInfo", "");
            fragmentIntent.setPackage(activity.getPackageName());
            activity.sendBroadcast(fragmentIntent);
            return;
        }
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            Android.getVipInfo();
        }).start();
    }

    /**
     * Shares the search_fragment action with sendSearchData; the receiver tells them apart by the
     * extra key, searchJS versus searchData.
     */
    public final void sendSearchJs(String jsCode) {
        Intent intent = new Intent("search_fragment");
        intent.putExtra("searchJS", jsCode);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    public final void sendSearchData(String searchContent) {
        Intent intent = new Intent("search_fragment");
        intent.putExtra("searchData", searchContent);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * With isDisableVersion set, only a single-button dialog is shown and its action exits the
     * app. Otherwise the confirm dialog's ok label depends on isSkipToHomeUpdate, and the header
     * string is turned into a map that is passed on to the update download.
     */
    public final void showUpdateDialog(String content) {
        JSONObject json = JsonUtil.toJsonObject(content);
        String message = json.optString("msg");
        boolean isDisableVersion = json.optBoolean("isDisableVersion");
        if (isDisableVersion) {
            Alert.showSingleButton(activity, "取消", "温馨提示", message, () -> LoginHelper.exitApp());
            return;
        }
        String url = json.optString("downloadUrl");
        String fileName = json.optString("fileName");
        long fileSize = json.optLong("fileSize");
        boolean isSkipToHomeUpdate = json.optBoolean("isSkipToHomeUpdate");
        boolean isNowUpdate = json.optBoolean("isNowUpdate");
        Map headers = JsonUtil.toMap(json.optString("header"));

        ConfirmDialog.ConfirmDialogBuilder builder = ConfirmDialog.builder(activity);
        builder.title("温馨提示");
        builder.message(message);
        builder.ok(isSkipToHomeUpdate ? "前往更新" : "更新", (v) -> onUpdateClick(isSkipToHomeUpdate, url, fileName, fileSize, headers, v));
        builder.cancel("取消", (v) -> onUpdateCancel(isNowUpdate, v));
        updateDialog = builder.build();
        updateDialog.show();
        // The dimming happens after show, on the built dialog's cancel button, to mark it as
        // ineffective for a forced update.
        if (isNowUpdate) {
            updateDialog.cancelButton.setAlpha(0.6f);
        }
    }

    public final void checkAdAndOpenFile(boolean needAd, OpenFileData openFileData) {
        fragment.adapter.showAd((success, adFailed) -> openFileIfAllowed(needAd, openFileData, success, adFailed));
    }

    /**
     * Static entry point used from the anonymous confirm callbacks, which pass
     * ResponseReceiver.this.
     */
    public static void openFileAfterAd(ResponseReceiver responseReceiver, boolean needAd, OpenFileData openFileData) {
        responseReceiver.checkAdAndOpenFile(needAd, openFileData);
    }

    /**
     * Unlike the task path there is no click check: when an ad is required but neither succeeded
     * nor failed, nothing happens.
     */
    private void openFileIfAllowed(boolean needAd, OpenFileData openFileData, boolean success, boolean adFailed) {
        if (adFailed && needAd) {
            Alert.showError("广告加载异常，请重试！");
        } else if (success || !needAd) {
            fragment.startDownloads(openFileData);
        }
    }

    public final void checkAdAndStartTask(boolean needAd, int type, Task task) {
        fragment.adapter.showAd((success, adFailed) -> handleTaskAdClick(needAd, task, type, success, adFailed));
    }

    public static void startTaskAfterAd(ResponseReceiver responseReceiver, boolean needAd, int type, Task task) {
        responseReceiver.checkAdAndStartTask(needAd, type, task);
    }

    /**
     * Reads c as the type, d as data, a as whether an ad is needed, b as the ad requirement handed
     * on to the ad callbacks, and f as whether to ask first. Type 0 treats d as OpenFileData JSON;
     * any other type treats d as a task uuid. Example: a true, b false, f false shows the ad and
     * then starts downloads whatever its result, because openFileIfAllowed sees needAd false.
     */
    public final void handleDownloadCommand(String content) {
        JSONObject json = JsonUtil.toJsonObject(content);
        if (json == null) {
            return;
        }
        int type = json.optInt("c");
        String data = json.optString("d");
        boolean needAd = json.optBoolean("a");
        boolean needClick = json.optBoolean("b");
        boolean needAdPrompt = json.optBoolean("f");

        if (type == 0) {
            OpenFileData openFileData = JsonUtil.fromJson(data, OpenFileData.class);
            if (!needAd) {
                fragment.startDownloads(openFileData);
                return;
            }
            if (!needAdPrompt) {
                checkAdAndOpenFile(needClick, openFileData);
                return;
            }
            ConfirmHelper.showConfirm(activity, "确定", "取消", "温馨提示"
                    , "下载需要耗费大量的服务带宽，请点击广告上的【获取按钮】或【立即下载按钮】鼓励一下吧~"
                    , new ConfirmHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            openFileAfterAd(ResponseReceiver.this, needClick, openFileData);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            return;
        }

        // The confirm branch does not return, so iteration continues over the remaining tasks
        // after a prompt is shown.
        for (final Task task : tasks) {
            if (!task.uuid.equals(data)) {
                continue;
            }
            if (!needAd) {
                fragment.adapter.playTask(task, type);
                return;
            }
            if (!needAdPrompt) {
                checkAdAndStartTask(needClick, type, task);
                return;
            }
            ConfirmHelper.showConfirm(activity, "确定", "取消", "温馨提示"
                    , "下载需要耗费大量的服务带宽，请点击广告页面上【底部按钮】鼓励一下吧~"
                    , new ConfirmHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            startTaskAfterAd(ResponseReceiver.this, needClick, type, task);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
        }
    }

    /**
     * Confirming opens VipActivity; cancelling does nothing.
     */
    public final void showVipPrompt(String message) {
        ConfirmHelper.showConfirm(activity, "前往开通", "取消", "温馨提示"
                , message, new ConfirmHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(activity, VipActivity.class);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    /**
     * When the login screen flag is set, the pending loading indicator is dismissed, the error
     * shown and that screen told loginEnd; otherwise LoginActivity is started and the loading is
     * left as is.
     */
    public final void requireLogin(String uuid, String message) {
        if (FileConstants.loginScreenOpen) {
            Alert.dismissLoadingByKey(uuid);
            Alert.showError(message);
            Intent loginIntent = new Intent("login_activity");
            loginIntent.putExtra("loginEnd", true);
            loginIntent.setPackage(activity.getPackageName());
            activity.sendBroadcast(loginIntent);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Sends the user info to profile_fragment, dismisses the loading keyed by uuid, then tells
     * login_activity that login has ended.
     */
    public final void broadcastUserInfo(String uuid, String content) {
        Intent userIntent = new Intent("profile_fragment");
        userIntent.putExtra("userInfo", content);
        userIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(userIntent);
        Alert.dismissLoadingByKey(uuid);
        Intent loginEndIntent = new Intent("login_activity");
        loginEndIntent.putExtra("loginEnd", true);
        loginEndIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(loginEndIntent);
    }
}
