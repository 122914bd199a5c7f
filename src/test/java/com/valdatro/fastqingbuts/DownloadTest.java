/*
 * End-to-end tests that drive MainActivity and its DownloadFragment through taps, against the
 * local backend and a small HTTP server of their own. Most tests start the app with start(), sign
 * in with login(), add links through AddActivity or the clipboard, and then poll the fragment's
 * task list with waitUntil. Rows are compared as the text a user sees; files are found under the
 * app's download/<uuid>/ folder, and their bytes are checked against the backend's formula. The
 * statics changed here outlive a test in the same JVM, so restore() sets them back after each one.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import Android.Android;

import app.util.SystemUtil;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;
import com.valdatro.fastqingbuts.activity.AddActivity;
import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.profile.ProfileSettingActivity;
import com.valdatro.fastqingbuts.adapter.DownloadTopAdapter;
import com.valdatro.fastqingbuts.bean.Task;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import media.constants.FileConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ui.dialog.ConfirmDialog;

/** Links added, listed, downloaded to disk, picked from folders, deleted, paused by the monitors. */
public class DownloadTest extends AppDriver {
    /**
     * Paths under /files/ are served by the backend started in AppDriver, on its default port.
     */
    static final String FILES = "http://localhost:" + BackendServer.DEFAULT_PORT + "/files/";
    /**
     * Served as 614400 bytes, which the list shows as 600KB.
     */
    static final String SAMPLE = FILES + "s/0/sample.mp4";
    /**
     * Served as 409600 bytes, shown as 400KB.
     */
    static final String TRAILER = FILES + "s/1/trailer.mkv";
    /**
     * The backend lists this link as the folder 示例合集, holding 第01集.mp4 (512KB), 第02集.mp4 (384KB)
     * and 说明.txt.
     */
    static final String SERIES = "magnet:?xt=urn:btih:3f6a1c2e9b8d4f70a5e6c1d2b3a4f5e6d7c8b9a0&dn=demo-series";
    /**
     * Listed as the row 过期资源, whose button asks the user to delete it.
     */
    static final String EXPIRED = "magnet:?xt=urn:btih:00aa11bb22cc33dd44ee55ff66778899aabbccdd&dn=old";

    /**
     * Both are set by start() and are valid only after it.
     */
    MainActivity main;
    DownloadFragment list;

    @After
    public void restore() {
        // AppDriver's reset leaves rateLimit alone, so a test that slows the backend would slow
        // every later test without this line.
        BackendServer.rateLimit = 256 * 1024;
        FileConstants.wifiOnly = true;
        FileConstants.pauseInBackground = true;
    }

    @Test
    public void addLinkShowsTipLogsInAndAddsLinks() {
        start();
        ActivityController<AddActivity> add = openAdd();
        // Before signing in, the add page opens with SAMPLE already in the input.
        assertEquals(SAMPLE, add.get().addInput.getText().toString());
        // Adding before signing in opens LoginActivity, which signIn then completes.
        tap(add.get().findViewById(R.id.add_button));
        signIn(add);
        addLink(add, SAMPLE);

        add = openAdd();
        AddActivity page = add.get();
        assertEquals("", page.addInput.getText().toString());
        assertEquals("请输入下载链接，支持http、ftp、磁力、电驴、迅雷链接", page.addInput.getHint().toString());
        // With an empty input the add button shows no toast at all, so the toast count must stay
        // the same.
        int toasts = ShadowToast.shownToastCount();
        tap(page.findViewById(R.id.add_button));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertAdd(page, "not a link", "链接格式错误，请输入正确的下载链接！");
        assertAdd(page, FILES + "x/clip.mp4", "资源无法访问（404），请检查链接！");
        // Rejected links keep the page open so the user can correct them.
        assertFalse(page.isFinishing());
        addLink(add, thunder(TRAILER));
        // The newest task is listed first, so trailer.mkv comes before sample.mp4.
        waitUntil("both rows", () -> rows().startsWith("trailer.mkv\n400KB\n") && rows().contains("\nsample.mp4\n600KB\n"));
    }

    @Test
    public void copiedLinkPromptsTaskAndHttpLinkGoesToSearch() throws Exception {
        start();
        login();
        // A link copied while the download centre shows triggers the create-task prompt.
        copy(thunder(TRAILER));
        ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("创建任务", prompt.okButton.getText().toString());
        assertEquals("监测到一个链接，是否要立即创建任务？", prompt.titleView.getText().toString());
        tap(prompt.okButton);
        finish("trailer.mkv");
        // 409600 bytes is the 400KB the backend serves for trailer.mkv.
        assertBytes("trailer.mkv", 409600);

        tap(main.tabSearch);
        // On the search tab, a copied http link fills the search box instead of prompting.
        copy(SAMPLE);
        TextView input = main.findViewById(R.id.search_input);
        assertEquals(SAMPLE, input.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void taskListShowsIconsSizesStatusesAndSpeed() throws Exception {
        // With ShadowStatFs's 4096-byte blocks: 4194304 blocks are 16 GB in total, 2621440 free
        // blocks are 10 GB, leaving 6 GB used, as the memory tip says.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 2621440, 2621440);
        HttpServer server = testServer();
        String slow = "http://localhost:" + server.getAddress().getPort() + "/slow/a.avi";
        start();
        // An empty list shows the background picture instead of the ListView.
        assertEquals(View.VISIBLE, list.mainBackground.getVisibility());
        assertEquals(View.GONE, list.listView.getVisibility());
        login();
        // 128 KiB keeps the 600KB download running long enough for speed and time left to appear.
        BackendServer.rateLimit = 128 * 1024;
        addLink(openAdd(), SAMPLE);
        // A running row shows name, size, percent, speed and a time left under ten seconds.
        waitUntil("speed and time left", () -> rows().matches("sample.mp4\n600KB\n已下载[\\d.]+%\n[\\d.]+KB/s\n预计还需要：00:00:0\\d\n"));
        assertTrue(main.titleTv.getText().toString().matches("下载中心（[\\d.]+KB/s）"));
        assertEquals("已用空间6.0GB，剩余10.0GB可用", list.memoryTip.getText().toString());
        assertIcon("sample.mp4", R.mipmap.suffix_mp4);
        addLink(openAdd(), SERIES);
        picker().cancel();
        assertIcon("示例合集", R.mipmap.suffix_folder);
        // The slow link goes through the clipboard in thunder form; its row is named by the whole
        // URL.
        copy(thunder(slow));
        tap(((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton);
        // The test server holds the HEAD request for 5 s, so the row shows 请求中... in the meantime.
        waitUntil("the request", () -> rows().startsWith(slow + "\n0KB\n请求中...\n"));
        assertIcon(slow, R.mipmap.suffix_file);
        // The 404 that follows turns the row into a hint to delete it and raises a toast.
        waitUntil("the failed request", () -> rows().startsWith(slow + "\n0KB\n温馨提示：资源异常无法下载，请长按删除！\n"));
        assertTrue(ShadowToast.showedCustomToast("资源无法访问（404），请检查链接！", R.id.tip));
        finish("sample.mp4");
        assertTrue(rows().endsWith("sample.mp4\n600KB\n已完成\n"));
        // Once nothing is downloading, the title drops its speed.
        assertEquals("下载中心", main.titleTv.getText().toString());
        server.stop(0);
    }

    @Test
    public void downloadPausesSurvivesRestartResumesAndCompletesOnDisk() throws Exception {
        start();
        login();
        BackendServer.rateLimit = 128 * 1024;
        addLink(openAdd(), SAMPLE);
        // More than 10 percent means the download is running before it is paused.
        waitUntil("progress", () -> task("sample.mp4").downloadProgress > 10);
        // While a download runs, its row offers playback from the cloud.
        assertEquals(View.VISIBLE, row("sample.mp4").findViewById(R.id.btn_cloud_play).getVisibility());
        toggle("sample.mp4");
        File file = file("sample.mp4");
        // settled waits until the file stops growing, so the paused length is final; below 614400
        // proves the file is partial.
        long paused = settled(file);
        assertTrue(rows().matches("sample.mp4\n600KB\n已下载[\\d.]+%\n已暂停\n") && paused < 614400);
        // the app is closed and started again (App.onCreate starts the core)
        controller.pause().stop().destroy();
        Android.init();
        Android.create();
        start();
        assertTrue(rows().matches("sample.mp4\n600KB\n已下载[\\d.]+%\n已暂停\n"));
        // An unchanged length after the restart shows that a paused task stays paused.
        assertEquals(paused, file.length());
        toggle("sample.mp4");
        finish("sample.mp4");
        // A complete file switches the row from cloud playback to local playback.
        assertEquals(View.VISIBLE, row("sample.mp4").findViewById(R.id.btn_local_play).getVisibility());
        assertEquals(View.GONE, row("sample.mp4").findViewById(R.id.btn_cloud_play).getVisibility());
        assertBytes("sample.mp4", 614400);
    }

    @Test
    public void folderTaskPicksVideoFilesAndDownloadsThem() throws Exception {
        start();
        login();
        addLink(openAdd(), SERIES);
        Dialog picker = picker();
        // The picker's memory line starts with 占用.
        assertTrue(text(picker.getWindow().getDecorView(), R.id.tv_memory).startsWith("占用"));
        ListView files = picker.findViewById(R.id.lv_download_open);
        assertEquals("第01集.mp4\n512KB\n第02集.mp4\n384KB\n说明.txt\n2.0KB\n", screenText(files));
        // Row 2 is 说明.txt, which can't be chosen because it isn't a video.
        tap(files.getChildAt(2).findViewById(R.id.file_item));
        assertTrue(ShadowToast.showedCustomToast("只支持下载视频格式的文件", R.id.tip));
        TextView all = picker.findViewById(R.id.bt_all_choose);
        // After this tap the button reads 全选 and download is disabled, so no file is chosen.
        tap(all);
        assertEquals("全选", all.getText().toString());
        assertFalse(picker.findViewById(R.id.bt_download).isEnabled());
        // Chooses only 第02集.mp4 (row 1).
        tap(files.getChildAt(1).findViewById(R.id.file_item));
        // the rows bound again, as after scrolling away and back, keep their choice
        files.invalidateViews();
        idle();
        // A rebound row still shows the chosen icon, so the choice is kept per file and not per
        // view.
        assertEquals(R.mipmap.btn_success, shadowOf(((ImageView) files.getChildAt(1).findViewById(R.id.file_choose)).getDrawable()).getCreatedFromResId());
        tap(picker.findViewById(R.id.bt_download));
        assertTrue(ShadowToast.showedCustomToast("任务添加成功！", R.id.tip));
        waitUntil("the picked file's row", () -> rows().contains("第02集.mp4"));
        assertNotEquals("已暂停", text(row("第02集.mp4"), R.id.tv_download_speed));
        finish("第02集.mp4");
        // Only the chosen file became a task.
        assertEquals(null, task("第01集.mp4"));
        assertBytes("第02集.mp4", 393216);

        tap(row("示例合集").findViewById(R.id.btn_click));
        // The second download adds 第01集.mp4 and counts the file already listed as existing, not as
        // a second task.
        tap(picker().findViewById(R.id.bt_download));
        assertTrue(ShadowToast.showedCustomToast("成功添加1条下载任务，1条任务已经存在于下载列表！", R.id.tip));
        finish("第01集.mp4");
        // 524288 bytes is the 512KB shown in the picker.
        assertBytes("第01集.mp4", 524288);
    }

    @Test
    public void longPressDeletesOneAndBarClearsAll() {
        start();
        login();
        // 64 KiB keeps both downloads running at the same time.
        BackendServer.rateLimit = 64 * 1024;
        addLink(openAdd(), SAMPLE);
        addLink(openAdd(), TRAILER);
        waitUntil("both downloads", () -> task("sample.mp4").downloadSpeedTmp > 0 && task("trailer.mkv").downloadSpeedTmp > 0);
        File sample = file("sample.mp4"), trailer = file("trailer.mkv");
        View item = row("sample.mp4");
        int position = list.listView.getPositionForView(item);
        // The listener is called directly with the row's position, which also serves as the id.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, item, position, position);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.download_top_item_delete));
        assertFalse(popup.isShowing());
        // Deleting removes the task's whole uuid folder, not just the file.
        assertFalse(sample.getParentFile().exists());
        // The title's speed must drop to the remaining task's own speed, formatted as the app
        // formats sizes.
        waitUntil("the title's speed without the deleted task's", () -> main.titleTv.getText().toString()
                .equals("下载中心（" + SystemUtil.formatSize(task("trailer.mkv").downloadSpeedTmp) + "/s）"));
        BackendServer.rateLimit = 256 * 1024;
        finish("trailer.mkv");
        assertEquals("trailer.mkv\n400KB\n已完成\n", rows());
        assertTrue(trailer.exists());

        // The bar button asks before it clears the whole list.
        tap(main.refreshAddRl);
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要清空下载列表吗？", confirm.messageView.getText().toString());
        tap(confirm.okButton);
        assertEquals(View.VISIBLE, list.mainBackground.getVisibility());
        assertFalse(trailer.getParentFile().exists());
        // The core's own task list is empty too, not just the view.
        assertTrue(Android.getAllDownloadInfo().contains("\"Content\":[]"));
    }

    @Test
    public void expiredTaskAsksToDelete() {
        start();
        login();
        addLink(openAdd(), EXPIRED);
        // The expired link also opens the picker; cancelling it leaves the row in the list.
        picker().cancel();
        tap(row("过期资源").findViewById(R.id.btn_click));
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("资源已过期，请删除后重新创建", confirm.messageView.getText().toString());
        tap(confirm.okButton);
        assertTrue(list.tasks.isEmpty());
        assertEquals(View.VISIBLE, list.mainBackground.getVisibility());
    }

    @Test
    public void switchesPauseDownloadsOffWifiAndInTheBackground() {
        start();
        login();
        // Starting on Wi-Fi lets the download run under the default Wi-Fi-only setting.
        network(ConnectivityManager.TYPE_WIFI);
        // 32 KiB keeps the download far from done when the network changes.
        BackendServer.rateLimit = 32 * 1024;
        addLink(openAdd(), SAMPLE);
        // With Wi-Fi-only on, switching to mobile data pauses the download.
        network(ConnectivityManager.TYPE_MOBILE);
        waitUntil("paused off Wi-Fi", () -> rows().endsWith("已暂停\n"));
        setting(R.id.switch_wifi);
        toggle("sample.mp4");
        // The same broadcast is sent again to show that, with the switch off, it no longer pauses.
        network(ConnectivityManager.TYPE_MOBILE);
        long size = file("sample.mp4").length();
        // At least 32768 new bytes prove that the download keeps going on mobile data.
        waitUntil("the download on mobile data", () -> file("sample.mp4").length() > size + 32768);

        // Stopping the activity puts the app in the background, which pauses downloads while the
        // default setting holds.
        controller.pause().stop();
        waitUntil("paused in the background", () -> !task("sample.mp4").isStart);
        controller.restart().resume();
        assertTrue(settled(file("sample.mp4")) < 614400);
        // After this switch and a resume, the download completes with the activity stopped.
        setting(R.id.switch_battery);
        toggle("sample.mp4");
        controller.pause().stop();
        BackendServer.rateLimit = 256 * 1024;
        finish("sample.mp4");
    }

    @Test
    public void linkRulesAndFailedDownload() throws Exception {
        HttpServer server = testServer();
        start();
        // Before signing in, the core refuses both adding and starting with -20000.
        assertTrue(Android.addDownload(SAMPLE).contains("-20000"));
        assertTrue(Android.startDownload("A1", false).contains("-20000"));
        login();
        // Leading and trailing whitespace is trimmed and each supported scheme is kept as given.
        for (String link : new String[] {SERIES, "ed2k://|file|a.mkv|1|0|/", "ftp://h/p/", "https://h/a/b.MP4?x=1", "http://h/x.apk#y"}) {
            assertEquals(link, new JSONObject(Android.parseUrl(" " + link + "\n")).optString("Content"));
        }
        // A thunder link is unwrapped to the link inside.
        assertEquals(SAMPLE, new JSONObject(Android.parseUrl(thunder(SAMPLE))).optString("Content"));
        for (String link : new String[] {"thunder://bm90IGEgbGluaw==", "http://h/page", "http://h", "hello", "ftp:/x"}) {
            assertTrue(link, Android.parseUrl(link).contains("-1"));
        }
        // After signing in, an unknown task id gives -1 instead of -20000.
        assertTrue(Android.startDownload("A1", false).contains("-1"));

        // /broken answers HEAD but not GET, so the download fails at 0 percent.
        addLink(openAdd(), "http://localhost:" + server.getAddress().getPort() + "/broken/clip.mp4");
        String failed = "clip.mp4\n0KB\n已下载0.0%\n资源下载异常,请点击向下按钮再试一次\n";
        waitUntil("the failed download", () -> rows().equals(failed));
        toggle("clip.mp4");
        // Retrying shows 资源连接中 until the next failure.
        assertEquals("资源连接中", text(row("clip.mp4"), R.id.tv_download_speed));
        waitUntil("the retry's failure", () -> rows().equals(failed));

        // /short ends after 100000 of 300000 bytes; a resume must ask for a range and append
        // 200000 more to reach 300000.
        addLink(openAdd(), "http://localhost:" + server.getAddress().getPort() + "/short/cut.mp4");
        waitUntil("the cut-off transfer", () -> text(row("cut.mp4"), R.id.tv_download_speed).equals("资源下载异常,请点击向下按钮再试一次"));
        assertEquals(100000, file("cut.mp4").length());
        toggle("cut.mp4");
        finish("cut.mp4");
        assertEquals(300000, file("cut.mp4").length());
        server.stop(0);
    }

    // --- helpers ---

    void start() {
        main = launch();
        waitUntil("the task list", () -> main.getSupportFragmentManager().getFragments().size() > 0);
        // The first fragment is the download centre's list.
        list = (DownloadFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Signs in from the profile tab, then back to the download centre. */
    void login() {
        tap(main.tabProfile);
        tap(main.findViewById(R.id.wxLogin));
        signIn(controller);
        tap(main.tabDownloadCenter);
    }

    /**
     * The tap makes MainActivity ask for AddActivity, which open() then starts.
     */
    ActivityController<AddActivity> openAdd() {
        tap(main.addImgRl);
        return open(controller, AddActivity.class);
    }

    void addLink(ActivityController<AddActivity> add, String link) {
        add.get().addInput.setText(link);
        tap(add.get().findViewById(R.id.add_button));
        // A successful add shows a toast and finishes the page, then close brings MainActivity
        // back.
        assertTrue(ShadowToast.showedCustomToast("添加成功！", R.id.tip));
        assertTrue(add.get().isFinishing());
        close(add, controller);
    }

    void assertAdd(AddActivity page, String link, String error) {
        page.addInput.setText(link);
        tap(page.findViewById(R.id.add_button));
        assertTrue(error, ShadowToast.showedCustomToast(error, R.id.tip));
    }

    void copy(String text) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        idle();
    }

    static String thunder(String url) {
        // Wraps the URL as AA + url + ZZ in one-line Base64; for example, the URL x becomes the
        // Base64 of AAxZZ.
        return "thunder://" + Base64.encodeToString(("AA" + url + "ZZ").getBytes(), Base64.NO_WRAP);
    }

    String rows() {
        return screenText(list.listView);
    }

    Task task(String name) {
        // Returns null for a name not in the list, so callers check for null first.
        for (Task task : list.tasks) if (task.fileName.equals(name)) return task;
        return null;
    }

    /** Waits until the named downloads are complete and the list shows it. */
    void finish(String... names) {
        // Needs both checks because the task may not exist yet; the final idle lets the row redraw
        // as complete.
        for (String name : names) waitUntil(name, () -> task(name) != null && task(name).downloadProgress == 100);
        idle();
    }

    File file(String name) {
        // Throws NullPointerException if no task has that name, since uuid is read from it.
        return new File(main.getFilesDir(), "download/" + task(name).uuid + "/" + name);
    }

    /** Taps a row's icon: pauses a running download, starts a paused one. */
    void toggle(String name) {
        tap(row(name).findViewById(R.id.img_icon));
    }

    /** The task list's row for a file name. */
    View row(String name) {
        // Only rows that are currently laid out are searched, each found through its ViewHolder
        // tag.
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View child = list.listView.getChildAt(i);
            if (((DownloadTopAdapter.ViewHolder) child.getTag()).task.fileName.equals(name)) return child;
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    void assertIcon(String name, int icon) {
        ImageView image = row(name).findViewById(R.id.img_icon);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    Dialog picker() {
        // The file picker is the only AlertDialog these tests wait for, so the latest showing one
        // is taken.
        waitUntil("the file picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Flips a switch on the settings page (profile tab, 设置) and comes back to the download centre. */
    void setting(int id) {
        tap(main.tabProfile);
        tap(main.findViewById(R.id.open_setting));
        ActivityController<ProfileSettingActivity> settings = open(controller, ProfileSettingActivity.class);
        tap(settings.get().findViewById(id));
        tap(settings.get().barView.findViewById(R.id.bar_back));
        close(settings, controller);
        tap(main.tabDownloadCenter);
    }

    /** The device's network becomes one of that type, as the system tells apps. */
    void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network first, then sends the connectivity broadcast the app listens
        // for.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The file's length once it has stopped growing for a second. */
    static long settled(File file) {
        // last[0] is the last length seen and last[1] when it changed; -1 forces the first poll to
        // record the time.
        long[] last = {-1, System.currentTimeMillis()};
        waitUntil(file + " to stop growing", () -> {
            if (file.length() != last[0]) {
                last[0] = file.length();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        });
        return last[0];
    }

    /**
     * A file host of the test's: /slow answers HEAD after 5 s with 404; /broken answers HEAD but no GET; /short announces
     * 300,000 bytes, sends 100,000 and ends, and sends the rest to a request for a range.
     */
    static HttpServer testServer() throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A pool of threads keeps /slow's 5 s sleep from holding up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            try {
                if (slow) Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
            boolean cut = exchange.getRequestURI().getPath().startsWith("/short");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (cut && !head) {
                // Length 0 sends the body chunked; a plain GET gets 200, a range request 206.
                exchange.sendResponseHeaders(range == null ? 200 : 206, 0);
                // For Range bytes=100000-, the digits give 100000, so 200000 bytes are sent.
                exchange.getResponseBody().write(new byte[range == null ? 100000 : 300000 - Integer.parseInt(range.replaceAll("\\D", ""))]);
                exchange.close();
                return;
            }
            if (!slow && head) exchange.getResponseHeaders().set("Content-Length", cut ? "300000" : "1000");
            // Only a HEAD outside /slow gets 200; every other request gets 404 with no body.
            exchange.sendResponseHeaders(!slow && head ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The file holds the bytes the backend serves under that name. */
    void assertBytes(String name, long size) throws IOException {
        byte[] bytes = Files.readAllBytes(file(name).toPath());
        assertEquals(size, bytes.length);
        // Each byte is seed + 31i + (i >> 8), cut to a byte; byte 0 equals the low byte of the
        // name's hash.
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != (byte) (seed + i * 31L + (i >> 8))) throw new AssertionError(name + " differs at " + i);
        }
    }
}
