/*
 * Shows a list of download tasks as rows. getView inflates or reuses a row, binds it through a
 * ViewHolder, and picks the icons, texts and progress bar to show from each task's status,
 * progress, start flag, exception flag and message. The holder's click handler checks expiry
 * first. It then starts the login flow, opens a finished folder, plays a file according to
 * Android.isNeedClickAd, or toggles a download between paused and running. Toggles change the Task
 * in place and call notifyDataSetChanged, which rebinds the rows and lets the fragment update its
 * own visibility.
 */
package com.valdatro.fastqingbuts.adapter;

import Android.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.video.VideoActivity;
import com.valdatro.fastqingbuts.bean.Task;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import app.ads.AdManager;
import app.ads.FullScreenVideoLoader;
import app.ads.RewardVideoLoader;
import app.util.JsonUtil;
import app.util.LoginHelper;
import app.util.StringUtil;
import app.util.SystemUtil;
import media.constants.FileConstants;
import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;
import ui.dialog.DownloadOpenDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class DownloadTopAdapter extends BaseAdapter {

    /**
     * Taken from the fragment at construction, so the fragment must already be attached for
     * inflation and resource lookups to work.
     */
    public Context context;
    public DownloadFragment fragment;
    /**
     * The list is kept as given, not copied, so whoever changes it must call notifyDataSetChanged
     * to refresh the rows.
     */
    public List<Task> tasks;
    //广告
    public FullScreenVideoLoader fullScreenVideoAd;
    public RewardVideoLoader rewardVideoAd;
    public boolean adLoaded;

    public DownloadTopAdapter(DownloadFragment fragment, List<Task> tasks) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not tasks, so an id refers to a different task after tasks are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        Task task = tasks.get(position);

        // 复用已有的视图
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.download_top_adapter, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.setTask(task);
        // The row is re-tagged on each bind so a recycled row carries the uuid of its current
        // task.
        holder.downloadItem.setTag(task.uuid);

        // 动态调整最后一个item的margin
        LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) holder.downloadList.getLayoutParams();
        // Only the last row gets a bottom margin. With four tasks, position 3 gets 10dp and
        // positions 0 to 2 get 0dp. The existing params object is changed in place.
        rParams.bottomMargin = SystemUtil.dpToPx(context, tasks.size() > 0 && tasks.size() - 1 == position ? 10 : 0);

        // 获取图标
        if (task.isDir) {
            holder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.suffix_folder));
        } else if (FileConstants.iconBySuffix.containsKey(task.getSuffix()) ) {
            holder.fileIcon.setImageDrawable(context.getResources().getDrawable(FileConstants.iconBySuffix.get(task.getSuffix())));
        } else {
            // 默认为一般文件
            holder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.suffix_file));
        }
        holder.fileName.setText(task.getFileName());
        holder.fileSize.setText(SystemUtil.formatSize(task.fileSize));
        // The status is tested as 3, then any value up to 1, then 2. Each branch writes the same
        // full set of views so nothing from a recycled row shows through.
        int status = task.status;
        // Status 3 shows a fixed warning text in red, no play or open buttons, and an empty bar at
        // 15dp height.
        if (status == 3) {
                holder.downloadStatus.setVisibility(View.GONE);
                holder.downloadProgress.setText("");
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadSpeed.setText("温馨提示：资源异常无法下载，请长按删除！");
                holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.red));
                holder.downloadSuccess.setVisibility(View.GONE);
                holder.downloadTip.setVisibility(View.GONE);
                holder.downloadTip.setText("");
                holder.cloudPlay.setVisibility(View.INVISIBLE);
                holder.localPlay.setVisibility(View.GONE);
                holder.openFile.setVisibility(View.GONE);
                holder.downloadPercentL.getLayoutParams().height = SystemUtil.dpToPx(context, 15);
                holder.downloadPercent.setVisibility(View.VISIBLE);
                holder.downloadPercent.setProgress(0);
        } else if (status <= 1) {
                holder.downloadStatus.setVisibility(View.GONE);
                holder.downloadProgress.setText("");
                holder.downloadProgress.setVisibility(View.GONE);
                // An empty message shows a fixed placeholder; any other message is shown as is, in
                // gray.
                holder.downloadSpeed.setText("".equals(task.message) ? "请求中..." : task.message);
                holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.gray));
                holder.downloadSuccess.setVisibility(View.GONE);
                holder.downloadTip.setVisibility(View.GONE);
                holder.downloadTip.setText("");
                holder.cloudPlay.setVisibility(View.INVISIBLE);
                holder.localPlay.setVisibility(View.GONE);
                holder.openFile.setVisibility(View.GONE);
                holder.downloadPercentL.getLayoutParams().height = SystemUtil.dpToPx(context, 15);
                holder.downloadPercent.setVisibility(View.VISIBLE);
                holder.downloadPercent.setProgress(0);
        } else if (status == 2) {
                // A finished folder shows the open-file button, which makes a later click open the
                // task instead of playing it. The bar is hidden and its container shrinks to 5dp.
                if (task.isDir) {
                    holder.downloadStatus.setVisibility(View.GONE);
                    holder.downloadProgress.setText("");
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.downloadSpeed.setText("已完成");
                    holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.theme));
                    holder.downloadSuccess.setVisibility(View.VISIBLE);
                    holder.downloadTip.setVisibility(View.GONE);
                    holder.downloadTip.setText("");
                    holder.cloudPlay.setVisibility(View.GONE);
                    holder.localPlay.setVisibility(View.GONE);
                    holder.openFile.setVisibility(View.VISIBLE);
                    holder.downloadPercentL.getLayoutParams().height = SystemUtil.dpToPx(context, 5);
                    holder.downloadPercent.setVisibility(View.GONE);
                } else {
                    // A file counts as finished only when its progress equals exactly 100. It then
                    // shows the local-play button, so a later click uses player type 2.
                    if (task.downloadProgress == 100) {
                        holder.downloadStatus.setVisibility(View.GONE);
                        holder.downloadProgress.setText("");
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.downloadSpeed.setText("已完成");
                        holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.theme));
                        holder.downloadSuccess.setVisibility(View.VISIBLE);
                        holder.downloadTip.setVisibility(View.GONE);
                        holder.downloadTip.setText("");
                        holder.cloudPlay.setVisibility(View.GONE);
                        holder.localPlay.setVisibility(View.VISIBLE);
                        holder.openFile.setVisibility(View.GONE);
                        holder.downloadPercentL.getLayoutParams().height = SystemUtil.dpToPx(context, 5);
                        holder.downloadPercent.setVisibility(View.GONE);
                    } else {
                        holder.downloadProgress.setText("已下载" + task.downloadProgress + "%");
                        holder.downloadProgress.setVisibility(View.VISIBLE);

                        // downloadStatus shows a start image while paused and a pause image while
                        // running. A non-empty message wins over the exception and paused texts.
                        if(!task.isStart) {
                            holder.downloadStatus.setVisibility(View.VISIBLE);
                            holder.downloadStatus.setImageDrawable(context.getResources().getDrawable(R.mipmap.btn_start));
                            holder.downloadSpeed.setText("".equals(task.message) ? (task.isException ? "资源下载异常,请点击向下按钮再试一次" : "已暂停") : task.message);
                            holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.gray));
                            holder.downloadSuccess.setVisibility(View.GONE);
                            holder.downloadTip.setVisibility(View.GONE);
                            holder.downloadTip.setText("");
                        } else {
                            holder.downloadStatus.setVisibility(View.VISIBLE);
                            holder.downloadStatus.setImageDrawable(context.getResources().getDrawable(R.mipmap.btn_pause));
                            // While running with no message and no exception, a speed of 0 shows a
                            // connecting text and any other speed shows downloadSpeedStrTmp. The
                            // remaining-time tip appears only in that last case.
                            holder.downloadSpeed.setText("".equals(task.message) ? (task.isException ? "资源下载异常,请点击向下按钮再试一次" : (task.downloadSpeedTmp == 0 ? "资源连接中" : task.downloadSpeedStrTmp)) : task.message);
                            holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.gray));
                            holder.downloadSuccess.setVisibility(View.GONE);
                            if ("".equals(task.message) && !task.isException && task.downloadSpeedTmp > 0) {
                                holder.downloadTip.setVisibility(View.VISIBLE);
                                holder.downloadTip.setText("预计还需要：" + task.downloadTipTmp);
                            } else {
                                holder.downloadTip.setVisibility(View.GONE);
                                holder.downloadTip.setText("");
                            }
                        }

                        // Cloud play is visible only in this in-progress branch, which is what
                        // makes onClick choose player type 1.
                        holder.cloudPlay.setVisibility(View.VISIBLE);
                        holder.localPlay.setVisibility(View.GONE);
                        holder.openFile.setVisibility(View.GONE);
                        holder.downloadPercentL.getLayoutParams().height = SystemUtil.dpToPx(context, 15);
                        holder.downloadPercent.setVisibility(View.VISIBLE);
                        holder.downloadPercent.setProgress((int) task.downloadProgress);
                    }
                }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh also asks the fragment to update its visibility, including the refreshes
        // from the holder's click handler.
        super.notifyDataSetChanged();
        fragment.updateVisibility();
    }

    /**
     * Declared inner rather than static, so it reads the adapter's context and fragment and calls
     * playTask and openTask directly. getView replaces task on every bind.
     */
    public class ViewHolder {
        public Task task;

        @BindView(R.id.download_item) public LinearLayout downloadItem;
        @BindView(R.id.img_icon) public ImageView fileIcon;
        @BindView(R.id.download_status) public ImageView downloadStatus;
        @BindView(R.id.tv_file_name) public TextView fileName;
        @BindView(R.id.tv_file_size) public TextView fileSize;
        @BindView(R.id.tv_download_progress) public TextView downloadProgress;
        @BindView(R.id.tv_download_speed) public TextView downloadSpeed;
        @BindView(R.id.tv_download_tip) public TextView downloadTip;
        @BindView(R.id.btn_cloud_play) public ImageView cloudPlay;
        @BindView(R.id.btn_local_play) public ImageView localPlay;
        @BindView(R.id.btn_open_file) public ImageView openFile;
        @BindView(R.id.btn_download_percent) public LinearLayout downloadPercentL;
        @BindView(R.id.downloadPercent) public SeekBar downloadPercent;
        @BindView(R.id.download_list) public LinearLayout downloadList;
        @BindView(R.id.download_success) public ImageView downloadSuccess;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void setTask(Task task) {
            this.task = task;
        }

        /**
         * Dims the click area to 0.8 alpha on press and restores full alpha on release or cancel.
         * It returns false in every case, so the click still fires.
         */
        @OnTouch(R.id.btn_click)
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // 抬起或取消的时候恢复透明度
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1f);
            }

            // 按下的时候
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.8f);
                return false;
            }
            return false;
        }

        @OnClick({R.id.btn_click, R.id.img_icon})
        public void onClick(View view) {
            // An expired task ends the click here, after isExpired has shown its confirm dialog.
            if(isExpired()) return;
            if (view.getId() == R.id.btn_click) {
                // The order matters here. The login check runs first. Then a visible open-file
                // button, which only a finished folder shows, opens the task. Only after that is
                // playback considered.
                if(!Android.isLogin()) {
                    LoginHelper.startLogin(context);
                    return;
                } else if(openFile.getVisibility() == View.VISIBLE) {
                    openTask(task);
                    return;
                }
                // 播放资源
                int playerType = cloudPlay.getVisibility() == View.VISIBLE ? 1 : 2;
                // -1 ends the click and 0 plays at once. Any other value takes no further action
                // in this method.
                long adType = Android.isNeedClickAd(task.uuid, playerType);
                if(adType == -1) return;
                // 不需要广告
                if(adType == 0) playTask(task, playerType);

            } else if(view.getId() == R.id.img_icon) {
                // 是文件且非已完成状态
                if(!task.isDir && task.status == 2 && task.downloadProgress != 100) {
                    if(task.isStart) {
                        // 暂停下载
                        Android.pauseDownload(task.uuid);
                        task.isStart = false;
                        fragment.updateTitleSpeed(task, false);
                        DownloadTopAdapter.this.notifyDataSetChanged();
                    } else {
                        // 开始下载
                        task.message = "";
                        task.isException = false;
                        task.isStart = true;
                        fragment.updateTitleSpeed(task, false);
                        DownloadTopAdapter.this.notifyDataSetChanged();
                        JSONObject jData = JsonUtil.toJsonObject(Android.startDownload(task.uuid, false));
                        int jCode = jData.optInt("Code");
                        String jMsg = jData.optString("Message");
                        // Code -10001 rolls back and shows the reply's Message inside the row
                        // rather than in an alert.
                        if(jCode == -10001) {
                            task.message = jMsg;
                            task.isStart = false;
                            fragment.updateTitleSpeed(task, false);
                            DownloadTopAdapter.this.notifyDataSetChanged();
                            return;
                        }
                        // Codes 0 and -2 keep the task running. Any other code rolls back and
                        // shows the Message in an error alert.
                        if(jCode != 0 && jCode != -2) {
                            Alert.showError(jMsg);
                            task.isStart = false;
                            fragment.updateTitleSpeed(task, false);
                            DownloadTopAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        /**
         * Only tasks with status 2 and a non-empty expire time are checked. T becomes a space and
         * Z is removed; a trailing Z means UTC, otherwise the device's default zone is used. A
         * past time shows a confirm dialog whose confirm deletes the task through the fragment,
         * and returns true. An unparsable time counts as not expired.
         */
        public final boolean isExpired() {
            if(task.getStatus() == 2 && StringUtil.isNotEmpty(task.getExpireTime())) {
                String expireTime = task.getExpireTime().replaceAll("T", " ").replaceAll("Z", "");
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if(task.getExpireTime().endsWith("Z")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = format.parse(expireTime);
                    if(System.currentTimeMillis() > date.getTime()) {
                        ConfirmHelper.showConfirm(fragment.getActivity(), "确定", "取消", "温馨提示", "资源已过期，请删除后重新创建", new ConfirmHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                fragment.deleteTask(task.uuid);
                            }

                            @Override
                            public void cancel() {}
                        });
                        return true;
                    }
                } catch (ParseException ignored) {}
            }
            return false;
        }

    }

    public void playTask(Task task, int type) {
        // Type 0 opens the task dialog instead of playing, before any URL is requested.
        if(type == 0) {
            openTask(task);
            return;
        }
        Activity activity = fragment.getActivity();
        // 设置播放器
        Intent intent = new Intent(activity, VideoActivity.class);
        // 获取播放地址
        JSONObject data = JsonUtil.toJsonObject(Android.getUrl(task.uuid, type));
        // The status code comes from the nested Result object, but the play URL comes from the
        // top-level Content field. Code -20000 starts login, and any other nonzero code shows
        // Result's Message.
        JSONObject jResult = data.optJSONObject("Result");
        int jCode = jResult.optInt("Code");
        if(jCode == -20000) {
            LoginHelper.startLogin(context);
            return;
        } else if(jCode != 0) {
            Alert.showError(jResult.optString("Message"));
            return;
        }
        // 暂停文件下载
        Android.pauseDownload(task.uuid);
        intent.putExtra("url", data.optString("Content"));
        intent.putExtra("task", JsonUtil.toJson(task));
        activity.startActivity(intent);
    }

    public void loadAd() {
        // Returns at once while adLoaded is true. Otherwise getAdType picks the loader: 0 loads
        // nothing, 1 a full-screen loader and 2 a reward loader, and any other value creates
        // neither.
        if(adLoaded) return;
        long adType = Android.getAdType();
        if(adType == 0) return;
        if(adType == 1) fullScreenVideoAd = new FullScreenVideoLoader(fragment);
        else if(adType == 2) rewardVideoAd = new RewardVideoLoader(fragment);
    }

    public void showAd(AdManager.ResultListener resultListener) {
        // The full-screen loader takes precedence. When neither exists, nothing is shown and
        // resultListener is not called here.
        if(fullScreenVideoAd != null) fullScreenVideoAd.show(resultListener);
        else if(rewardVideoAd != null) rewardVideoAd.show(resultListener);
    }

    public void openTask(Task task) {
        // The dialog is built from the fragment and the task, and the instance is not stored.
        new DownloadOpenDialog(fragment, task);
    }

}
