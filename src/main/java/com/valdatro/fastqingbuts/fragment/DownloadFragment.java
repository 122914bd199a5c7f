/*
 * Shows the list of download tasks and keeps it in step with downloads run through the static
 * Android bridge. onCreate parses the bridge's JSON into the tasks list, registers the response
 * and download broadcast receivers, starts the network and background-state monitors and schedules
 * the ad check. onCreateView then binds the views and hands that same list to DownloadTopAdapter.
 * Adding, deleting, pausing and stopping tasks change the shared list, refresh the adapter and
 * call updateTitleSpeed, which sums per-task speeds in downloadSpeeds and broadcasts a new title
 * to the main activity. A long press on a row opens a popup placed from the last recorded touch
 * point, and its button deletes that row's task.
 */
package com.valdatro.fastqingbuts.fragment;

import Android.Android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemLongClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.adapter.DownloadTopAdapter;
import com.valdatro.fastqingbuts.bean.OpenFileData;
import com.valdatro.fastqingbuts.bean.Task;
import com.valdatro.fastqingbuts.fragment.response.ResponseReceiver;

import media.constants.FileConstants;
import ui.dialog.Alert;
import app.util.LoginHelper;
import app.util.ThreadUtil;
import app.util.JsonUtil;
import app.core.common.util.ProgressMonitor;
import app.core.common.util.ConnectivityMonitor;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFragment extends BaseFragment {

    /**
     * Set in onCreateView and used in onDestroyView to clear the bound view fields below. After
     * that they are null, so updateVisibility and any other code touching them must run only while
     * the view exists.
     */
    public Unbinder unbinder;
    @BindView(R.id.memory_tip_rl)public RelativeLayout memoryTipRL;
    @BindView(R.id.memory_tip)public TextView memoryTip;
    @BindView(R.id.download_list_view)public ListView listView;
    @BindView(R.id.mainBackground)public RelativeLayout mainBackground;

    //下载任务速度
    public Map<String, Long> downloadSpeeds = new HashMap<>();

    //响应广播
    public ResponseReceiver responseReceiver;

    //任务集合
    public List<Task> tasks = new ArrayList<>();

    //适配器
    public DownloadTopAdapter adapter;

    //点击坐标
    public int touchX, touchY;

    //网络监听，状态监听
    public ConnectivityMonitor connectivityMonitor;
    /**
     * Both monitors are created in onCreate and released in onDestroy, so onDestroy relies on both
     * init methods having run.
     */
    public ProgressMonitor progressMonitor;

    //下载广播
    public DownloadReceiver downloadReceiver;

    /**
     * Handed to ThreadUtil.schedule by scheduleAdCheck. It returns true while the adapter has not
     * yet been built in onCreateView. Once the adapter exists, it asks the adapter to load an ad
     * when the bridge reports a nonzero ad type, then returns false.
     */
    private boolean checkAdType()
    {
        if (adapter == null) return true;
        if (Android.getAdType() != 0L) {
            adapter.loadAd();
        }
        return false;
    }

    /**
     * Expects the row's download_item child to carry the task uuid as a String tag. The popup is
     * dismissed after deleteTask, which just returns when the uuid is not in the list.
     */
    private void deleteFromPopup(View itemView, PopupWindow popup, View deleteButton) {
        View downloadItem = itemView.findViewById(R.id.download_item);
        String uuid = (String) downloadItem.getTag();
        deleteTask(uuid);
        popup.dismiss();
    }

    //记录存储提示栏高度
    private void recordTipHeight(boolean hasFocus){
        // Stored in shared FileConstants so itemLongClick can count this bar's height when
        // checking room below a touch. getHeight reads 0 until the bar has been laid out, so the
        // height is taken from the window-focus callback rather than read directly.
        FileConstants.memoryTipHeight = memoryTipRL.getHeight();
    }

    /**
     * Puts dataKey into the fragment arguments, where onCreate looks it up again.
     */
    public static DownloadFragment newInstance(String dataKey) {
        Bundle args = new Bundle();
        args.putString("dataKey", dataKey);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes from the caller's list every uuid already in tasks, so the list must be mutable and
     * is changed for the caller. Example: tasks hold A and B and uuids is [A, C]; existNum becomes
     * 1, uuids becomes [C], and only C goes on to the ad check.
     */
    public void addDownloadTasks(List<String> uuids) {
        int existNum = 0;
        for(Task task : tasks) {
            String uuid = task.getUuid();
            if(uuids.contains(uuid)) {
                uuids.remove(uuid);
                existNum ++;
            }
        }

        if(uuids.isEmpty()) {
            // Reached when every uuid was a duplicate. A single duplicate gets the short message;
            // otherwise the count message is shown, e.g. two duplicates report 0 added and 2
            // existing.
            Alert.showError(existNum == 1 ? "该任务已存在于下载列表！" : "成功添加0条下载任务，" + existNum + "条任务已经存在于下载列表！");
            return;
        }

        OpenFileData openFileData = new OpenFileData(uuids, existNum);
        // The bridge decides whether an ad must be clicked first. A result of -1 stops here, 0
        // starts the downloads at once, and any other result does nothing further in this method.
        long result = Android.isNeedClickAd(JsonUtil.toJson(openFileData), 0);
        if(result == -1) return;
        else if(result == 0) startDownloads(openFileData);
    }

    public void deleteAllTasks() {
        // Each updateTitleSpeed call with isPause true zeroes every speed entry and broadcasts the
        // plain title. The list is cleared only after every uuid has been passed to the bridge.
        for(Task task: tasks) {
            String uuid = task.uuid;
            Android.deleteDownload(uuid);
            if(task.uuid.equals(uuid)) {
                task.downloadSpeed = 0L;
                updateTitleSpeed(task, true);
            }
        }
        tasks.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The bridge delete is issued even when the uuid is not in tasks, and only the first matching
     * task is removed.
     */
    public void deleteTask(String uuid) {
        Android.deleteDownload(uuid);
        Task delTask = null;
        for(Task task : tasks) {
            if(task.uuid.equals(uuid)) {
                delTask = task;
                break;
            }
        }
        if(delTask == null) return;

        // Zeroing the cached speed first makes updateTitleSpeed record 0 for this uuid, which
        // drops it from the total before the task leaves the list.
        delTask.downloadSpeedTmp = 0L;
        updateTitleSpeed(delTask, false);
        tasks.remove(delTask);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces tasks with a new list object. It must therefore run before registerResponseReceiver
     * and onCreateView hand tasks to the receiver and the adapter, which is the order onCreate
     * uses; a later call would leave them holding the old list. Entries rejected by
     * fillTaskFromJson are skipped, and a nonzero Code or a missing Content array leaves tasks
     * unchanged.
     */
    public final void loadTasks(String json) {
        final JSONObject jsonObject = JsonUtil.toJsonObject(json);

        if(jsonObject.optJSONObject("Result").optInt("Code") != 0)  return;

        final JSONArray array = jsonObject.optJSONArray("Content");
        if(array == null) return;

        List<Task> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Task task = new Task();
            if(fillTaskFromJson(array.optJSONObject(i), task))
                list.add(task);
        }
        this.tasks = list;
    }

    public boolean parseTask(String json, Task task) {
        final JSONObject jsonObject = JsonUtil.toJsonObject(json);
        return fillTaskFromJson(jsonObject, task);
    }

    /**
     * Returns false for null input, a missing task object or an empty uuid, and in those cases
     * leaves task untouched. Missing fields read as 0, false or an empty string through the opt
     * methods, except status, which defaults to 1.
     */
    public final boolean fillTaskFromJson(JSONObject jsonObject, Task task) {
        if(jsonObject == null) return false;

        final JSONObject taskJson = jsonObject.optJSONObject("task");
        if(taskJson == null || "".equals(taskJson.optString("uuid"))) return false;

        long downloadSpeed = taskJson.optLong("downloadSpeed");
        String downloadSpeedStr = taskJson.optString("downloadSpeedStr");
        float downloadProgress = (float) taskJson.optDouble("downloadProgress");
        String downloadTip = taskJson.optString("downloadTip");

        task.setUuid(taskJson.optString("uuid"));
        task.setTaskUuid(taskJson.optString("taskUuid"));
        task.setTaskUrl(taskJson.optString("taskUrl"));
        task.setFileName(taskJson.optString("fileName"));
        task.setFileSize(taskJson.optLong("fileSize"));
        task.setSuffix(taskJson.optString("suffix"));
        task.setVideo(taskJson.optBoolean("isVideo"));
        task.setDir(taskJson.optBoolean("isDir"));
        task.setStart(taskJson.optBoolean("isStart"));
        task.setException(taskJson.optBoolean("isException"));
        task.setExceptionNum(taskJson.optInt("exceptionNum"));
        task.setStatus(taskJson.optInt("status", 1));
        task.setExpireTime(taskJson.optString("expireTime"));
        task.setDownloadTip(downloadTip);
        task.setDownloadProgress(downloadProgress);
        task.setDownloadSpeed(downloadSpeed);
        task.setDownloadSpeedStr(downloadSpeedStr);

        //有速度或已完成时，记录临时值
        if(downloadSpeed > 0 || downloadProgress == 100) {
            // The Tmp copies hold the last nonzero speed, or the final values of a finished task.
            // A task reparsed with speed 0 and progress below 100 keeps whatever Tmp values it
            // already had.
            task.setDownloadSpeedTmp(downloadSpeed);
            task.setDownloadSpeedStrTmp(downloadSpeedStr);
            task.setDownloadTipTmp(downloadTip);
        }

        final JSONArray array = jsonObject.optJSONArray("taskDir");
        // Without a taskDir array, task.files is left as it was and the task still counts as
        // parsed.
        if(array == null || array.length() == 0) return true;
        List<Task.Dir> dirs = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            final Task.Dir dir = new Task.Dir();
            final JSONObject dirJson = array.optJSONObject(i);
            // Folder entries without a uuid are dropped, so files can hold fewer items than
            // taskDir.
            if ("".equals(dirJson.optString("uuid"))) continue;
            dir.setUuid(dirJson.optString("uuid"));
            dir.setTaskUuid(dirJson.optString("taskUuid"));
            dir.setFileName(dirJson.optString("fileName"));
            dir.setFileSize(dirJson.optLong("fileSize"));
            dir.setSuffix(dirJson.optString("suffix"));
            dir.setVideo(dirJson.optBoolean("isVideo"));
            dirs.add(dir);
        }
        task.files = dirs;
        return true;
    }

    public final void scheduleAdCheck() {
        ThreadUtil.schedule(this::checkAdType, 0F, 0.1F);
    }

    @OnItemLongClick(R.id.download_list_view)
    public boolean itemLongClick(final View view, int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popupView = inflater.inflate(R.layout.download_top_popup, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup.getContentView().measure(0, 0);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setWidth(SystemUtil.dpToPx(getContext(), 140));
        popup.setHeight(SystemUtil.dpToPx(getContext(), 100));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        //定位方案
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        // By default the popup sits 60 px left of and 220 px below the touch. Example on a 1080 px
        // wide screen where 140 dp is 420 px: touchX 500 gives dx 440, and 440 + 420 fits, so x is
        // 440. touchX 800 gives dx 740, and 1160 exceeds 1080, so x becomes 800 - 420 = 380.
        int dx = touchX - 140 + 80;
        int dy = touchY + 200 + 20;

        /**dx + popupWidth > screenWidth && popupWidth 是 PopupWindow的宽度 */
        boolean left = dx + popup.getWidth() > screenWidth;
        /**dy + popupHeight > screenHeight && popupHeight 是 PopupWindow的高度 */
        boolean top = dy + popup.getHeight() + FileConstants.memoryTipHeight + FileConstants.tabBarHeight > screenHeight;

        //超出屏幕时向左或向上显示
        popup.showAtLocation(view, Gravity.NO_GRAVITY, left ? touchX - 420 : dx, top ? touchY - 200 + 60 : dy);
        //删除按钮
        CardView dtDeleteBtn = popupView.findViewById(R.id.download_top_item_delete);
        // The long-pressed row view captured here is where deleteFromPopup reads the uuid tag.
        dtDeleteBtn.setOnClickListener(deleteButton  -> {
            deleteFromPopup(view, popup, deleteButton);
        });
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if(bundle != null) bundle.getString("dataKey", "");
        //初始化数据
        loadTasks(Android.getAllDownloadInfo());
        //注册响应广播
        registerResponseReceiver();
        //注册网络监听和切换后台状态监听
        initConnectivityMonitor();
        initProgressMonitor();
        //注册下载广播
        registerDownloadReceiver();
        //检查广告类型
        scheduleAdCheck();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_top, container, false);
        unbinder = ButterKnife.bind(this, view);
        memoryTip.setText("已用空间" + SystemUtil.formatSize(SystemUtil.getUsedStorage()) +
                "，剩余" +SystemUtil.formatSize(SystemUtil.getAvailableStorage()) + "可用");
        // The adapter receives the same list object that loadTasks built in onCreate, so later
        // changes to tasks show after notifyDataSetChanged.
        adapter = new DownloadTopAdapter(this, tasks);
        listView.setAdapter(adapter);
        //记录存储提示栏高度
        view.getViewTreeObserver().addOnWindowFocusChangeListener(this::recordTipHeight);
        // When there are no tasks, shows the empty background in place of the list and the storage
        // bar.
        updateVisibility();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered on the activity in onCreate, so unregistering them here
        // pairs with that registration and stops further broadcasts from reaching this fragment.
        getContext().unregisterReceiver(responseReceiver);
        getContext().unregisterReceiver(downloadReceiver);
        connectivityMonitor.release();
        progressMonitor.release();
    }

    @OnTouch(R.id.download_list_view)
    public boolean onTouch(MotionEvent event) {
        // Only the press position is kept. Returning false lets the list keep handling the
        // gesture, so long presses still reach itemLongClick.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //停止全部任务
    public void stopAllTasks() {
        // Speeds are zeroed and the title is broadcast even when the list is empty.
        updateTitleSpeed(null, true);
        if(tasks.size() == 0) return;
        for(Task task : tasks) {
            task.setStart(false);
        }
        adapter.notifyDataSetChanged();
    }

    public final void initProgressMonitor() {
        progressMonitor = ProgressMonitor.create(getContext(), (backgroundTime, lastVisibleTime) -> {
            // Downloads are paused only when pauseInBackground is set and the gap between the two
            // times is at most 5; otherwise the callback changes nothing.
            if(!FileConstants.pauseInBackground) return;
            //判断后台是否需要暂停
            if(backgroundTime - lastVisibleTime > 5) return;
            //暂停全部后台下载
            Android.pauseAllDownload();
        });
    }

    public final void registerResponseReceiver() {
        this.responseReceiver = new ResponseReceiver(this, tasks);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Response");
        ContextCompat.registerReceiver(getActivity(), responseReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final void initConnectivityMonitor() {
        //注册网络监听
        connectivityMonitor = ConnectivityMonitor.create(getContext(), (networkInfo, networkType) -> {
            // While wifiOnly is set, any networkType other than -1 pauses all downloads.
            if(FileConstants.wifiOnly && networkType != -1)
                Android.pauseAllDownload();
        });
    }

    /**
     * With isPause true, every entry is zeroed and the title carries no speed. With a null
     * changeTask and isPause false, only the plain title is sent. Folder tasks return without
     * sending any broadcast.
     */
    public void updateTitleSpeed(final Task changeTask, boolean isPause) {
        long totalSpeed = 0;
        String speedStr = "";

        if(isPause) {
            for(String key : downloadSpeeds.keySet()) {
                downloadSpeeds.put(key, Long.valueOf(0));
            }
        } else if(changeTask != null){
            //文件夹任务不计速
            if(changeTask.isDir) return;

            //记录任务下载速度
            if("".equals(changeTask.message) && changeTask.downloadProgress < 100 && changeTask.isStart == true) {
                // A task counts with its cached downloadSpeedTmp only while it has no message, is
                // below 100 and has started; otherwise its entry is set to 0 but kept. Example: A
                // at 1024 and B at 2048 give totalSpeed 3072, which SystemUtil.formatSize then
                // formats.
                downloadSpeeds.put(changeTask.uuid, changeTask.downloadSpeedTmp);
            }else {
                downloadSpeeds.put(changeTask.uuid, 0L);
            }

            for(String key : downloadSpeeds.keySet()) {
                totalSpeed += downloadSpeeds.get(key);
            }

            boolean hasRunningTask = false;
            for(Task task : tasks) {
                if(task.isStart) {
                    hasRunningTask = true;
                    break;
                }
            }
            // The speed suffix is dropped when the changed task is finished or failed, even if
            // other tasks are still running.
            if(changeTask.downloadProgress != 100 && !changeTask.isException && hasRunningTask)
                speedStr = "（" + SystemUtil.formatSize(totalSpeed) + "/s" + "）";
        }

        Intent intent = new Intent("main_activity");
        intent.putExtra("title_download_speed", "下载中心" + speedStr);
        intent.putExtra("title", "下载中心");
        intent.putExtra("onlyUpdateTitle", "");
        getContext().sendBroadcast(intent);
    }

    public void updateVisibility(){
        boolean isEmpty = tasks.isEmpty();
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        memoryTipRL.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mainBackground.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    public void startDownloads(OpenFileData openFileData) {
        // A -20000 code opens the login flow and ends the method, so later uuids are not started
        // and no alert is shown. Example: three uuids, two returning 0, with n = 1 report 2 added
        // and 1 existing. With n = 0, the failure message appears only when none succeeded.
        int successNum = 0;
        for(String uuid : openFileData.uuids) {
            String returnJson = Android.startDownload(uuid, true);
            JSONObject returnObj = JsonUtil.toJsonObject(returnJson);

            int code = returnObj.optInt("Code");
            if(code == -20000) {
                LoginHelper.startLogin(getContext());
                return;
            }else if(code == 0){
                successNum++;
            }
        }
        if(openFileData.n == 0) {
            if(successNum == 0)
                Alert.showError("任务添加失败，请重试！");
            else
                Alert.showSuccess("任务添加成功！");
        }else {
            Alert.showSuccess("成功添加" + successNum + "条下载任务，" + openFileData.n + "条任务已经存在于下载列表！");
        }
    }

    public final void registerDownloadReceiver() {
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("downloadFragment");
        ContextCompat.registerReceiver(getActivity(), downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void sendVideoTask(Task task, boolean isPauseTask) {
        //uuid为空时不发送广播
        if("".equals(FileConstants.playerTaskUuid)) return;
        Intent intent = new Intent("videoTask");
        intent.putExtra("isPauseTask", isPauseTask);
        // The task extra is added only for a non-null task; otherwise receivers get only
        // isPauseTask.
        if(task != null)
            intent.putExtra("task", JsonUtil.toJson(task));
        getActivity().sendBroadcast(intent);
    }

    /**
     * Registered for the downloadFragment action. If the clear-tasks extra is present at all,
     * whatever its value, everything is cleared before the uuid is read.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String clearTasks = intent.getStringExtra(FileConstants.clearTasksExtra);
            //是否清空全部后台下载
            if(clearTasks != null) {
                deleteAllTasks();
                return;
            }

            String uuid = intent.getStringExtra("uuid");

            // Only the first task with the given uuid is stopped, and a missing or unknown uuid
            // changes nothing. The list is refreshed before the bridge pause call.
            for(Task task: tasks) {
                if(task.uuid.equals(uuid)) {
                    task.isStart = false;
                    updateTitleSpeed(task, false);
                    adapter.notifyDataSetChanged();
                    Android.pauseDownload(task.uuid);
                    break;
                }
            }
        }
    }

}
