/*
 * Static facade the app calls for everything the backend server supports: the login state, the app
 * config, key/value caches and a persisted list of download tasks. Loading the class builds the
 * worker pool and the main-thread handler. init() then binds the context, the preferences and the
 * backend URL, and it must run before any method that uses them; create() then fills the config
 * that the getters read. Backend calls go through request(), either blocking the caller through
 * sync() or running on the worker, with results pushed later by send(). The task list, the
 * downloads map and each task's JSON are shared with Download threads under lock, and save()
 * writes every change back to the preferences.
 */
package Android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.valdatro.fastqingbuts.R;

import go.Seq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// The app's core: keeps the login, the download tasks and the caches in the app's preferences, talks to
// the backend server (R.string.backend_url) and hands later results to the UI as "Response" broadcasts
// (string extras code, message, uuid, content) that ResponseReceiver handles.
public abstract class Android {
	// Suppress the default no-arg constructor so that the class
	// cannot be instantiated from the Java side.
	private Android() {}

	static { Seq.touch(); _init(); }

	/**
	 * Compared with the lowercased suffix that suffix() extracts, so "MP4" matches too; isVideo
	 * and isTrueUrl both use this list.
	 */
	private static final List<String> VIDEO_SUFFIXES = Arrays.asList("ogv", "mkv", "rmvb", "mov", "wmv", "mp4", "3gp",
			"avi", "mpg", "vob", "flv", "swf", "xv", "asf", "dv", "m2ts", "m4v", "webm", "mts", "rm", "ts");

	// Suffixes that make an http(s) link a file to download rather than a page to open
	private static final List<String> FILE_SUFFIXES = Arrays.asList("apk", "exe", "zip", "rar", "7z", "gz", "tar", "iso",
			"torrent", "mp3", "flac", "wav", "aac", "pdf", "txt", "jpg", "png", "bmp", "gjf", "psd", "rmx");

	/**
	 * Guards tasks, downloads and the task JSON objects that Download threads update; seenAds is
	 * guarded by its own monitor instead.
	 */
	private static final Object lock = new Object();
	// {"task":{...},"taskDir":[...]} entries, newest first
	private static final List<JSONObject> tasks = new ArrayList<>();
	/**
	 * Maps a uuid to the latest Download started for it; end() removes an entry only while that
	 * Download is still the one mapped, so a replaced thread cannot drop its successor.
	 */
	private static final Map<String, Download> downloads = new HashMap<>();
	/**
	 * Ad ids that isNeedClickAd has already asked an ad for; each one is removed again on its next
	 * call.
	 */
	private static final Set<String> seenAds = new HashSet<>();

	/**
	 * Runs every background backend call; the threads are daemons so pending requests never keep
	 * the process alive.
	 */
	private static ExecutorService worker;
	private static Handler mainHandler;
	private static Context context;
	private static SharedPreferences prefs;
	private static String backendUrl;
	/**
	 * Volatile because create() replaces it from whichever thread calls it while getters read it
	 * elsewhere; until then every opt* getter answers "", 0 or false.
	 */
	private static volatile JSONObject config = new JSONObject();
	private static volatile boolean initSuccess;

	/**
	 * Runs from the static block on class load, so it only builds pieces that need no context;
	 * init() supplies the rest later.
	 */
	private static void _init() {
		worker = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "core");
			thread.setDaemon(true);
			return thread;
		});
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Empty on purpose: calling it forces the class to load and its static block to run.
	 */
	public static void touch() {}

	/**
	 * Stored as a JSON string such as {"appId":1,"userId":2}; it needs prefs, so it only works
	 * after init().
	 */
	public static void addStatisticsUserData(long appId, long userId) {
		prefs.edit().putString("statistics", obj("appId", appId, "userId", userId).toString()).apply();
	}

	/**
	 * Copies the task list under lock into
	 * {"Result":{"Code":0,"Message":""},"Content":[entries...]}, newest first.
	 */
	public static String getAllDownloadInfo() {
		synchronized (lock) {
			return set(result(0, ""), "Content", new JSONArray(tasks)).toString();
		}
	}

	/**
	 * Starts or resumes the file of one task and answers a plain {"Code","Message"} string; with
	 * fromFolder the uuid names a file inside a folder's taskDir, which first becomes a new task
	 * at the top of the list.
	 */
	public static String startDownload(String uuid, boolean fromFolder) {
		if (!isLogin()) return plain(-20000, "请先登录！");
		synchronized (lock) {
			JSONObject entry = find(uuid);
			if (fromFolder) {
				// A folder file that was already added keeps its uuid as a task uuid, so a second
				// add is refused here.
				if (entry != null) return plain(-2, "该任务已存在于下载列表！");
				entry = taskFromDir(uuid);
				if (entry == null) return plain(-1, "任务不存在！");
				tasks.add(0, entry);
				save();
			}
			if (entry == null) return plain(-1, "任务不存在！");
			JSONObject task = entry.optJSONObject("task");
			Download running = downloads.get(uuid);
			// Refused when a thread for it is still running, when the task is a folder, when it is
			// not yet resolved (status 2 is set only by resolve and taskFromDir) or when it is
			// already finished.
			if ((running != null && running.running) || task.optBoolean("isDir") || task.optInt("status") != 2
					|| task.optDouble("downloadProgress") == 100) {
				return plain(-2, "");
			}
			File file = localFile(task);
			// Creates download/<uuid> first so the file can be measured and the free space read on
			// the folder it will be written to.
			file.getParentFile().mkdirs();
			// Only the missing bytes must fit: fileSize 500 MB with 200 MB already on disk needs
			// 300 MB free; an unknown size of 0 always passes.
			if (task.optLong("fileSize") - file.length() > file.getParentFile().getUsableSpace()) {
				set(task, "isStart", false);
				save();
				// The folder case added a new row, so the UI must hear of it even though the start
				// was refused.
				if (fromFolder) send(10001, "", uuid, entry.toString());
				return plain(-10001, "存储空间不足，请清理后重试！");
			}
			set(task, "isStart", true);
			set(task, "isException", false);
			// The old Download is handed over so the new thread joins it before appending, and two
			// threads never write the same file at once.
			Download download = new Download(entry, running);
			downloads.put(uuid, download);
			save();
			if (fromFolder) send(10001, "", uuid, entry.toString());
			download.start();
		}
		return plain(0, "");
	}

	/**
	 * Resolves a link through the backend and answers a {"Result":...} string; when resolving
	 * takes over 3 seconds it answers 10011 at once and finishes in the background.
	 */
	public static String addDownload(String url) {
		if (!isLogin()) return result(-20000, "请先登录！").toString();
		JSONObject parsed = json(parseUrl(url));
		// parseUrl already answers in the Result envelope, so a bad link is passed back unchanged.
		if (parsed.optJSONObject("Result").optInt("Code") != 0) return parsed.toString();
		String link = parsed.optString("Content");
		String uuid = newUuid();
		// Read on the caller's thread, so the request uses the login that was current when the
		// call was made.
		String token = token();
		Future<JSONObject> future = worker.submit(() -> request("/api/resolve", "token", token, "url", link));
		JSONObject res;
		try {
			// Waits at most 3 seconds; the request keeps running on the worker after a timeout.
			res = future.get(3, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			// Still resolving: the row shows "requesting", the caller a loading keyed by the Uuid
			JSONObject entry = newTask(uuid, link);
			synchronized (lock) {
				tasks.add(0, entry);
				save();
			}
			send(10001, "", uuid, entry.toString());
			// A second worker task waits on the same future; getQuietly turns a failure into Code
			// -1, which resolvedLater records as status 3.
			worker.execute(() -> resolvedLater(entry, getQuietly(future)));
			return set(result(10011, "正在加载..."), "Uuid", uuid).toString();
		} catch (Exception e) {
			return result(-1, "网络异常，请稍后重试！").toString();
		}
		// A backend refusal is copied into the Result envelope and no task is created.
		if (res.optInt("Code") != 0) return result(res.optInt("Code"), res.optString("Message")).toString();
		JSONObject entry = newTask(uuid, link);
		synchronized (lock) {
			resolve(entry, res.optJSONObject("Content"));
			tasks.add(0, entry);
			save();
		}
		// Runs after the lock is released; the answer of startDownload is not used, since a
		// refused start leaves the row in the list either way.
		startIfFile(entry);
		send(10001, "", uuid, entry.toString());
		return set(result(0, "添加成功！"), "Uuid", uuid).toString();
	}

	/**
	 * Only clears the flag; the thread leaves its read loop after the current chunk, and its end()
	 * then sends 10019 and drops the map entry.
	 */
	public static void pauseDownload(String uuid) {
		synchronized (lock) {
			Download download = downloads.get(uuid);
			if (download != null) download.running = false;
			JSONObject entry = find(uuid);
			if (entry == null) return;
			set(entry.optJSONObject("task"), "isStart", false);
			save();
		}
	}

	/**
	 * The list entry is removed under lock, and the files are deleted afterwards without it; only
	 * files directly inside download/<uuid> are removed before the folder itself.
	 */
	public static void deleteDownload(String uuid) {
		synchronized (lock) {
			Download download = downloads.get(uuid);
			// A thread that is still running sees the flag, and its end() finds the entry gone, so
			// nothing is saved or broadcast for the deleted task.
			if (download != null) download.running = false;
			JSONObject entry = find(uuid);
			if (entry == null) return;
			tasks.remove(entry);
			save();
		}
		File dir = new File(new File(context.getFilesDir(), "download"), uuid);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) file.delete();
		}
		dir.delete();
	}

	public static void pauseAllDownload() {
		synchronized (lock) {
			for (Download download : downloads.values()) download.running = false;
			for (JSONObject entry : tasks) set(entry.optJSONObject("task"), "isStart", false);
			save();
		}
		// Sent once for the whole list, with empty message, uuid and content.
		send(10003, "", "", "");
	}

	/**
	 * Blocks the caller until the backend answers; on success it broadcasts the new link as 10015
	 * and refreshes the list, which arrives later as 10006.
	 */
	public static String addSearchUrl(String name, String url) {
		if (!isLogin()) return plain(-20000, "请先登录！");
		JSONObject res = sync("/api/favorite/add", "token", token(), "name", name, "url", url);
		if (res.optInt("Code") == 0) {
			send(10015, "", "", obj("linkName", name, "linkUrl", url).toString());
			searchUrl();
		}
		return plain(res.optInt("Code"), res.optString("Message"));
	}

	public static String deleteSearchUrl(String name) {
		if (!isLogin()) return plain(-20000, "请先登录！");
		JSONObject res = sync("/api/favorite/delete", "token", token(), "name", name);
		if (res.optInt("Code") == 0) searchUrl();
		return plain(res.optInt("Code"), res.optString("Message"));
	}

	// cacheTime in seconds
	public static void setCache(String key, String value, long cacheTime) {
		// The expiry is stored in milliseconds: cacheTime 60 at time T gives expire T + 60000.
		JSONObject cache = obj("value", value, "expire", System.currentTimeMillis() + cacheTime * 1000);
		prefs.edit().putString("cache:" + key, cache.toString()).apply();
	}

	public static boolean isExistsCache(String key) {
		String cache = prefs.getString("cache:" + key, null);
		// Expired entries stay in the preferences and only read as absent; a missing or unparsable
		// entry has no expire and also counts as absent.
		return cache != null && json(cache).optLong("expire") > System.currentTimeMillis();
	}

	public static String getCache(String key) {
		// Answers "" when the key is missing or expired, so an empty cached value cannot be told
		// apart from no value.
		return isExistsCache(key) ? json(prefs.getString("cache:" + key, null)).optString("value") : "";
	}

	public static void deleteCache(String key) {
		prefs.edit().remove("cache:" + key).apply();
	}

	public static long flag() {
		// Answers 0 until create() has loaded the config.
		return config.optLong("flag");
	}

	// Loads the backend's app config; isInitSuccess turns true once it is here
	public static void create() {
		// Calls request directly, so the network call runs on the caller's thread; on failure
		// config stays as it was and initSuccess stays false.
		JSONObject res = request("/api/config", "version", version());
		if (res.optInt("Code") != 0) return;
		config = res.optJSONObject("Content");
		initSuccess = true;
	}

	public static boolean isLogin() {
		// Logged in means only that a non-empty token is stored; the server can still refuse it,
		// and request() then clears it.
		return !"".equals(token());
	}

	/**
	 * Answers the cached user at once ("{}" before the first fetch) and refreshes it in the
	 * background, storing it and broadcasting 10005.
	 */
	public static String getUserInfo() {
		if (!isLogin()) return result(-20000, "请先登录！").toString();
		String token = token();
		worker.execute(() -> {
			JSONObject res = request("/api/user", "token", token);
			if (res.optInt("Code") != 0) {
				pushError(res, "");
				return;
			}
			prefs.edit().putString("user", res.optJSONObject("Content").toString()).apply();
			send(10005, "", "", res.optJSONObject("Content").toString());
		});
		return set(result(0, ""), "Content", json(prefs.getString("user", "{}"))).toString();
	}

	// The token and user id that sign-in gave
	public static String login(String accessToken, String uid) {
		// Blocks the caller; on failure nothing is stored and the backend's code and message are
		// answered in the Result envelope.
		JSONObject res = sync("/api/login", "accessToken", accessToken, "uid", uid);
		if (res.optInt("Code") != 0) return result(res.optInt("Code"), res.optString("Message")).toString();
		JSONObject content = res.optJSONObject("Content");
		JSONObject user = content.optJSONObject("user");
		// Token and user are written in one edit, so they are stored together.
		prefs.edit().putString("token", content.optString("token")).putString("user", user.toString()).apply();
		return set(result(0, "登录成功！"), "Content", user).toString();
	}

	public static void loginOut() {
		String token = token();
		// Cleared before the request, so isLogin is false at once; since the stored token no
		// longer matches, request() will not clear the login a second time.
		clearLogin();
		// The answer is ignored: the local logout already happened.
		worker.execute(() -> request("/api/logout", "token", token));
	}

	public static void getVipInfo() {
		// Does nothing when logged out; otherwise the result arrives only as 10017 or an error
		// broadcast.
		if (!isLogin()) return;
		String token = token();
		worker.execute(() -> {
			JSONObject res = request("/api/vip", "token", token);
			if (res.optInt("Code") != 0) pushError(res, "");
			else send(10017, "", "", res.optJSONObject("Content").toString());
		});
	}

	// Answers the key of the loading the VIP page shows; the pay URL follows as 10016
	public static String createOrder(String noticeUrl) {
		// Made even when logged out, so the UI can match the -20000 broadcast to its loading by
		// this key.
		String key = newUuid();
		if (!isLogin()) {
			send(-20000, "请先登录！", key, "");
			return key;
		}
		String token = token();
		worker.execute(() -> {
			JSONObject res = request("/api/order", "token", token, "params", noticeUrl);
			if (res.optInt("Code") != 0) pushError(res, key);
			else send(10016, "", key, res.optJSONObject("Content").toString());
		});
		return key;
	}

	public static void getLastVersion() {
		// Read on the caller's thread, since it needs the context.
		String version = version();
		worker.execute(() -> {
			JSONObject res = request("/api/version", "version", version);
			if (res.optInt("Code") != 0) {
				pushError(res, "");
				return;
			}
			JSONObject content = res.optJSONObject("Content");
			// Only a strictly newer server version is announced: "1.2.10" against "1.2.9" compares
			// 10 with 9 and sends 10009.
			if (compareVersion(content.optString("version"), version) > 0) send(10009, "", "", content.toString());
		});
	}

	// Takes the context gomobile's Seq was given and the state kept from the last run
	public static void init() {
		// Must run before the other methods: it sets the context, prefs and backendUrl that they
		// read.
		context = Seq.getContext();
		prefs = context.getSharedPreferences("core", Context.MODE_PRIVATE);
		backendUrl = context.getString(R.string.backend_url);
		// Forgets the config of a previous run so isInitSuccess is false until create() succeeds
		// again.
		config = new JSONObject();
		initSuccess = false;
		synchronized (lock) {
			// Threads left from a previous run stop at their next check; their end() finds the map
			// cleared and returns without touching the reloaded entries.
			for (Download download : downloads.values()) download.running = false;
			downloads.clear();
			seenAds.clear();
			tasks.clear();
			// Unparsable saved state gives an empty list instead of an error.
			JSONArray saved = jsonArray(prefs.getString("tasks", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject entry = saved.optJSONObject(i);
				JSONObject task = entry.optJSONObject("task");
				set(task, "isStart", false);
				set(task, "downloadSpeed", 0);
				set(task, "downloadSpeedStr", "0KB/s");
				tasks.add(entry);
			}
		}
	}

	/**
	 * Answers 0 at once, even when logged out; the configuration arrives later as 10006 or an
	 * error broadcast.
	 */
	public static String searchUrl() {
		String token = token();
		worker.execute(() -> {
			JSONObject res = request("/api/search/config", "token", token);
			if (res.optInt("Code") != 0) pushError(res, "");
			else send(10006, "", "", res.optJSONObject("Content").toString());
		});
		return plain(0, "");
	}

	public static String shareUrl() {
		return config.optString("shareUrl");
	}

	/**
	 * Sends no token; the scripts arrive later as 10007.
	 */
	public static String refreshUrl() {
		worker.execute(() -> {
			JSONObject res = request("/api/search/scripts");
			if (res.optInt("Code") != 0) pushError(res, "");
			else send(10007, "", "", res.optJSONObject("Content").toString());
		});
		return plain(0, "");
	}

	public static String getAdId() {
		return config.optString("adId");
	}

	public static String getAdSplashId() {
		return config.optString("adSplashId");
	}

	public static String getAdAppId() {
		return config.optString("adAppId");
	}

	public static long getAdType() {
		return config.optLong("adType");
	}

	public static String version() {
		try {
			// Answers "" if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String appHomeUrl() {
		return config.optString("appHomeUrl");
	}

	public static String getShareContent() {
		return config.optString("shareContent");
	}

	public static String getVipUrl() {
		return config.optString("vipUrl");
	}

	// type 1: the URL the backend streams the file from, type 2: the downloaded file
	public static String getUrl(String uuid, long type) {
		// Checked first, even for type 2, which only reads local state.
		if (!isLogin()) return result(-20000, "请先登录！").toString();
		JSONObject task;
		synchronized (lock) {
			JSONObject entry = find(uuid);
			if (entry == null) return result(-1, "任务不存在！").toString();
			// The task is taken under lock, but its fields are read after the lock is released.
			task = entry.optJSONObject("task");
		}
		// Any type other than 2, not only 1, asks the backend for a stream link.
		if (type == 2) {
			// Progress is exactly 100 only after end(true), so a partial file is never handed out.
			if (task.optDouble("downloadProgress") != 100) return result(-1, "文件尚未下载完成！").toString();
			return set(result(0, ""), "Content", localFile(task).getPath()).toString();
		}
		JSONObject res = sync("/api/link", "token", token(), "url", task.optString("fileUrl"));
		if (res.optInt("Code") != 0) return result(res.optInt("Code"), res.optString("Message")).toString();
		return set(result(0, ""), "Content", res.optString("Content")).toString();
	}

	public static String getTipUrl() {
		return config.optString("tipUrl");
	}

	public static String getWebViewHomeUrl() {
		return config.optString("webViewHomeUrl");
	}

	// A thunder:// link carries base64("AA" + url + "ZZ")
	public static String parseUrl(String url) {
		String link = url.trim();
		if (link.toLowerCase().startsWith("thunder://")) {
			String decoded = "";
			try {
				// Invalid base64 leaves decoded empty, which fails the AA...ZZ check and then
				// isTrueUrl.
				decoded = new String(Base64.decode(link.substring(10), Base64.DEFAULT), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException ignored) {
			}
			link = decoded.startsWith("AA") && decoded.endsWith("ZZ") ? decoded.substring(2, decoded.length() - 2) : "";
		}
		if (!isTrueUrl(link)) return result(-1, "链接格式错误，请输入正确的下载链接！").toString();
		return set(result(0, ""), "Content", link).toString();
	}

	public static String getAddTaskTip() {
		return config.optString("addTaskTip");
	}

	// Whether the tip URL was already offered; the first call for a tip URL answers false
	public static boolean getCacheIsTipUrl() {
		// The key contains the tip URL itself, so a new tip URL from the config counts as not
		// shown yet.
		String key = "tipUrl:" + getTipUrl();
		boolean shown = prefs.getBoolean(key, false);
		// Written on every call, so only the first call per tip URL answers false.
		prefs.edit().putBoolean(key, true).apply();
		return shown;
	}

	public static boolean isEnableVip() {
		return config.optBoolean("enableVip");
	}

	public static boolean isRunAd() {
		return config.optBoolean("runAd");
	}

	// 0: no ad needed. Otherwise asks for an ad (10013) and answers 1; the next call for the id answers 0.
	public static long isNeedClickAd(String data, long type) {
		// No ad when ads are off or no ad type is set in the config.
		if (!isRunAd() || getAdType() == 0) return 0;
		synchronized (seenAds) {
			// Toggles per id: the first call adds it and asks for an ad, the second removes it and
			// answers 0, and a third asks again.
			if (seenAds.remove(data)) return 0;
			seenAds.add(data);
		}
		// The ad type, the id and two config switches go to the UI as the content of a 10013
		// broadcast.
		send(10013, "", "", obj("c", type, "d", data, "a", true, "b", config.optBoolean("adNeedClick"),
				"f", config.optBoolean("adTip")).toString());
		return 1;
	}

	public static boolean isRunSplash() {
		return config.optBoolean("runSplash");
	}

	public static boolean isInitSuccess() {
		return initSuccess;
	}

	public static boolean isTrueUrl(String url) {
		// Lowercased so that scheme and suffix checks ignore case.
		String link = url.trim().toLowerCase();
		// These schemes are accepted on the prefix alone, with no check of the rest of the link.
		if (link.startsWith("magnet:?") || link.startsWith("ed2k://") || link.startsWith("thunder://") || link.startsWith("ftp://")) {
			return true;
		}
		if (!link.startsWith("http://") && !link.startsWith("https://")) return false;
		String path = link.substring(link.indexOf("://") + 3).split("[?#]")[0];
		if (path.indexOf('/') < 0) return false;
		return isVideo(path) || FILE_SUFFIXES.contains(suffix(path));
	}

	public static String getQQ() {
		String qq = config.optString("qq");
		// An empty value answers -1; otherwise the value is delivered only by the 10008 broadcast.
		if ("".equals(qq)) return plain(-1, "暂无QQ群，请稍后再试！");
		send(10008, "", "", qq);
		return plain(0, "");
	}

	public static void accountCancel() {
		String token = token();
		// Cleared before the request so the app is logged out even when the call fails; a failure
		// is only broadcast.
		clearLogin();
		worker.execute(() -> {
			JSONObject res = request("/api/cancel", "token", token);
			if (res.optInt("Code") != 0) pushError(res, "");
		});
	}

	// One running download: bytes from the backend's file URL into app storage, resumed from the file's length
	private static class Download extends Thread {
		final JSONObject entry;
		/**
		 * The Download this one replaced for the same uuid; run() joins it before any network or
		 * file work.
		 */
		final Download previous;
		/**
		 * Cleared by pause, delete, pauseAll and init and by this thread's own failures; the read
		 * loop, progress and end all check it.
		 */
		volatile boolean running = true;

		Download(JSONObject entry, Download previous) {
			this.entry = entry;
			this.previous = previous;
			// A daemon, so an unfinished transfer never keeps the process alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			JSONObject task = entry.optJSONObject("task");
			String uuid = task.optString("uuid");
			try {
				// Waits until the replaced thread has stopped writing, so the file length read
				// below is final.
				if (previous != null) previous.join();
				// A fresh stream link is fetched on every start, rather than the stored fileUrl
				// being downloaded directly.
				JSONObject res = request("/api/link", "token", token(), "url", task.optString("fileUrl"));
				if (res.optInt("Code") != 0) {
					running = false;
					end(false);
					pushError(res, uuid);
					return;
				}
				File file = localFile(task);
				long size = task.optLong("fileSize");
				long done = file.length();
				// Skipped when paused while waiting or when the file already has fileSize bytes; a
				// size of 0 means unknown, so the file is always fetched.
				if (running && (size == 0 || done < size)) {
					HttpURLConnection conn = connect(res.optString("Content"));
					// Resumes from the bytes on disk: 200000 bytes already written asks for
					// "bytes=200000-".
					if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("HTTP " + code);
					// A 200 means the server sent the whole file, so the file is overwritten from
					// the start instead of appended to.
					if (code == HttpURLConnection.HTTP_OK) done = 0;
					try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, done > 0)) {
						byte[] buffer = new byte[8192];
						long tickTime = System.currentTimeMillis(), tickBytes = 0;
						int n;
						// Checks the flag before each read, so a pause stops within one 8 KB chunk
						// and leaves a partial file to resume from.
						while (running && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							tickBytes += n;
							long elapsed = System.currentTimeMillis() - tickTime;
							// Reports at most every 500 ms: 600000 bytes in 600 ms gives a speed
							// of 1000000 bytes per second.
							if (elapsed >= 500) {
								progress(done, tickBytes * 1000 / elapsed);
								// Moves the window forward by the time that passed, so the next
								// tick measures only new bytes.
								tickTime += elapsed;
								tickBytes = 0;
							}
						}
						// A stream that ends early while still running counts as a failure, not as
						// a finished file.
						if (running && size > 0 && done < size) throw new IOException("Transfer ended at " + done + " of " + size);
					} finally {
						conn.disconnect();
					}
				}
				// Complete only if no one cleared the flag; a paused transfer ends as not
				// complete.
				end(running);
			} catch (IOException | InterruptedException e) {
				// Counts failures under lock because the UI reads the same JSON; the row is
				// announced afterwards by end(false) as 10019.
				synchronized (lock) {
					set(task, "isException", true);
					set(task, "exceptionNum", task.optInt("exceptionNum") + 1);
				}
				running = false;
				end(false);
			}
		}

		/**
		 * Updates the task's progress fields and broadcasts them as 10002.
		 */
		void progress(long done, long speed) {
			JSONObject task = entry.optJSONObject("task");
			long size = task.optLong("fileSize");
			String content;
			synchronized (lock) {
				// A tick that comes after a pause is dropped, so it cannot set isStart back to
				// true.
				if (!running) return;
				set(task, "isStart", true);
				set(task, "downloadProgress", size > 0 ? Math.floor(done * 1000.0 / size) / 10 : 0);
				set(task, "downloadSpeed", speed);
				set(task, "downloadSpeedStr", formatSize(speed) + "/s");
				// Seconds left at the current speed: 3725 seconds shows as "01:02:05"; a zero
				// speed shows "00:00:00".
				long left = speed > 0 ? (size - done) / speed : 0;
				set(task, "downloadTip", String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
				save();
				content = entry.toString();
			}
			send(10002, "", task.optString("uuid"), content);
		}

		// complete: the whole file is here; otherwise paused or failed
		void end(boolean complete) {
			JSONObject task = entry.optJSONObject("task");
			String uuid = task.optString("uuid");
			String content;
			synchronized (lock) {
				// Only the mapped Download ends the task; a replaced one returns silently unless
				// it finished the file.
				if (downloads.get(uuid) == this) downloads.remove(uuid);
				else if (!complete) return;
				// A deleted task is neither saved again nor announced.
				if (!tasks.contains(entry)) return;
				set(task, "isStart", false);
				set(task, "downloadSpeed", 0);
				set(task, "downloadSpeedStr", "0KB/s");
				set(task, "downloadTip", "");
				if (complete) set(task, "downloadProgress", 100);
				save();
				content = entry.toString();
			}
			send(complete ? 10002 : 10019, "", uuid, content);
		}
	}

	// A resolution that came after addDownload answered 10011
	private static void resolvedLater(JSONObject entry, JSONObject res) {
		// Takes the placeholder added on timeout and fills it in, or marks it failed with status
		// 3.
		String uuid = entry.optJSONObject("task").optString("uuid");
		synchronized (lock) {
			if (res.optInt("Code") == 0) resolve(entry, res.optJSONObject("Content"));
			else set(entry.optJSONObject("task"), "status", 3);
			save();
		}
		// On failure the row is announced as 10019 and the backend's error follows separately.
		if (res.optInt("Code") != 0) {
			send(10019, "", uuid, entry.toString());
			pushError(res, uuid);
			return;
		}
		startIfFile(entry);
		// Announced twice: 10010 carries the success message, 10001 the updated row.
		send(10010, "添加成功！", uuid, entry.toString());
		send(10001, "", uuid, entry.toString());
	}

	private static void startIfFile(JSONObject entry) {
		JSONObject task = entry.optJSONObject("task");
		// Folders are never downloaded as a whole; their files are started one by one through
		// startDownload with fromFolder.
		if (!task.optBoolean("isDir")) startDownload(task.optString("uuid"), false);
	}

	private static JSONObject newTask(String uuid, String link) {
		// Status 1 marks a link not yet resolved; the link also serves as the file name until
		// resolve replaces it.
		JSONObject task = obj("uuid", uuid, "taskUuid", "", "taskUrl", link, "fileName", link, "fileSize", 0,
				"suffix", "", "isVideo", false, "isDir", false, "isStart", false, "isException", false,
				"exceptionNum", 0, "status", 1, "expireTime", "", "downloadProgress", 0, "downloadSpeed", 0,
				"downloadSpeedStr", "0KB/s", "downloadTip", "", "fileUrl", "");
		return obj("task", task, "taskDir", new JSONArray());
	}

	// The backend's resolution: one file, or a folder whose files become taskDir entries
	private static void resolve(JSONObject entry, JSONObject content) {
		// Fills a placeholder in place, so the entry already in the list changes without being
		// re-added.
		JSONObject task = entry.optJSONObject("task");
		String name = content.optString("fileName");
		boolean dir = content.optBoolean("isDir");
		set(task, "taskUuid", content.optString("id"));
		set(task, "fileName", name);
		set(task, "fileSize", content.optLong("fileSize"));
		set(task, "isDir", dir);
		set(task, "suffix", dir ? "" : suffix(name));
		set(task, "isVideo", !dir && isVideo(name));
		set(task, "expireTime", content.optString("expireTime"));
		set(task, "fileUrl", content.optString("url"));
		set(task, "status", 2);
		JSONArray files = content.optJSONArray("files");
		JSONArray taskDir = new JSONArray();
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject file = files.optJSONObject(i);
			String fileName = file.optString("fileName");
			// Each folder file keeps its own backend uuid and records the folder task's uuid as
			// taskUuid.
			taskDir.put(obj("uuid", file.optString("uuid"), "taskUuid", task.optString("uuid"), "fileName", fileName,
					"fileSize", file.optLong("fileSize"), "suffix", suffix(fileName), "isVideo", isVideo(fileName),
					"fileUrl", file.optString("url")));
		}
		set(entry, "taskDir", taskDir);
	}

	// A file task made from a folder entry; it keeps the entry's uuid
	private static JSONObject taskFromDir(String uuid) {
		// Searches every folder's taskDir in list order; the first file with the uuid wins, and
		// null means no folder has it.
		for (JSONObject folder : tasks) {
			JSONArray taskDir = folder.optJSONArray("taskDir");
			for (int i = 0; taskDir != null && i < taskDir.length(); i++) {
				JSONObject dir = taskDir.optJSONObject(i);
				if (!uuid.equals(dir.optString("uuid"))) continue;
				JSONObject parent = folder.optJSONObject("task");
				JSONObject entry = newTask(uuid, parent.optString("taskUrl"));
				JSONObject task = entry.optJSONObject("task");
				set(task, "taskUuid", parent.optString("uuid"));
				set(task, "fileName", dir.optString("fileName"));
				set(task, "fileSize", dir.optLong("fileSize"));
				set(task, "suffix", dir.optString("suffix"));
				set(task, "isVideo", dir.optBoolean("isVideo"));
				set(task, "expireTime", parent.optString("expireTime"));
				set(task, "fileUrl", dir.optString("fileUrl"));
				set(task, "status", 2);
				return entry;
			}
		}
		return null;
	}

	/**
	 * Linear scan, first match; callers hold lock because Download threads change the list too.
	 */
	private static JSONObject find(String uuid) {
		for (JSONObject entry : tasks) {
			if (uuid.equals(entry.optJSONObject("task").optString("uuid"))) return entry;
		}
		return null;
	}

	private static File localFile(JSONObject task) {
		// Each task has its own folder, download/<uuid>/<fileName>, inside the app's private files
		// dir.
		File dir = new File(new File(context.getFilesDir(), "download"), task.optString("uuid"));
		return new File(dir, task.optString("fileName"));
	}

	private static void save() {
		// Writes the whole list on each call; apply() stores it asynchronously, and callers hold
		// lock so the snapshot is consistent.
		prefs.edit().putString("tasks", new JSONArray(tasks).toString()).apply();
	}

	private static String token() {
		return prefs.getString("token", "");
	}

	private static void clearLogin() {
		prefs.edit().remove("token").remove("user").apply();
	}

	// A broadcast to ResponseReceiver, delivered on the main thread
	private static void send(int code, String message, String uuid, String content) {
		// Restricted to this app's package, so only its own receivers get it.
		Intent intent = new Intent("Response");
		// The code goes out as a string, for example "10001".
		intent.putExtra("code", String.valueOf(code));
		intent.putExtra("message", message);
		intent.putExtra("uuid", uuid);
		intent.putExtra("content", content);
		intent.setPackage(context.getPackageName());
		// Posted to the main looper, so broadcasts keep the order in which send was called on any
		// thread.
		mainHandler.post(() -> context.sendBroadcast(intent));
	}

	// The backend's answer to a call made in the background; 10014 was already sent by request
	private static void pushError(JSONObject res, String uuid) {
		// Code 10014 is skipped because request() already broadcast it.
		if (res.optInt("Code") != 10014) send(res.optInt("Code"), res.optString("Message"), uuid, "");
	}

	// A backend call for a caller waiting for the answer, made off its thread
	private static JSONObject sync(String path, String... params) {
		// Blocks the caller until the worker's request returns, bounded only by the connection
		// timeouts.
		return getQuietly(worker.submit(() -> request(path, params)));
	}

	private static JSONObject getQuietly(Future<JSONObject> future) {
		try {
			return future.get();
		} catch (Exception e) {
			// Any failure of the call, including interruption, becomes the generic network error
			// with Code -1.
			return obj("Code", -1, "Message", "网络异常，请稍后重试！");
		}
	}

	// GET backendUrl + path with the params (name, value, ...); answers {"Code","Message","Content"}
	private static JSONObject request(String path, String... params) {
		try {
			StringBuilder url = new StringBuilder(backendUrl).append(path);
			for (int i = 0; i < params.length; i += 2) {
				// Params come in name/value pairs; only values are URL-encoded: ("/api/user",
				// "token", "a b") gives backendUrl + "/api/user?token=a+b".
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = connect(url.toString());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// A non-2xx status makes the stream fail and ends in the Code -1 answer below.
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
			} finally {
				conn.disconnect();
			}
			JSONObject res = new JSONObject(body.toString("UTF-8"));
			int code = res.optInt("Code");
			// the server no longer knows the current login (-20000) or logged it out (10014)
			if ((code == -20000 || code == 10014) && params.length > 1 && "token".equals(params[0]) && params[1].equals(token())) {
				clearLogin();
				if (code == 10014) send(10014, res.optString("Message"), "", "");
			}
			return res;
		} catch (IOException | JSONException e) {
			return obj("Code", -1, "Message", "网络异常，请稍后重试！");
		}
	}

	private static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 seconds to connect and 30 seconds between reads, for both API calls and downloads.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static int compareVersion(String a, String b) {
		// Compares dot-separated numbers, a missing part counting as 0: "1.2" equals "1.2.0", and
		// "1.10" is newer than "1.9".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	private static String suffix(String name) {
		int dot = name.lastIndexOf('.');
		// The text after the last dot, lowercased: "x.tar.gz" gives "gz"; "a.b/c" gives "" because
		// the dot is before the last slash.
		return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase();
	}

	private static boolean isVideo(String name) {
		return VIDEO_SUFFIXES.contains(suffix(name));
	}

	/**
	 * Steps by 1024: 1536 gives "1.5KB", 1048576 gives "1.0MB", and gigabytes get two decimals.
	 */
	private static String formatSize(long bytes) {
		if (bytes < 1024) return bytes + "B";
		if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		if (bytes < 1024 * 1024 * 1024) return String.format(Locale.US, "%.1fMB", bytes / 1024.0 / 1024);
		return String.format(Locale.US, "%.2fGB", bytes / 1024.0 / 1024 / 1024);
	}

	private static String newUuid() {
		// 32 uppercase hex characters, with the dashes of the standard form removed.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	// {"Result":{"Code","Message"}}
	private static JSONObject result(int code, String message) {
		return obj("Result", obj("Code", code, "Message", message));
	}

	// {"Code","Message"}
	private static String plain(int code, String message) {
		return obj("Code", code, "Message", message).toString();
	}

	/**
	 * Takes alternating keys and values, so an even count is expected and each key must be a
	 * String.
	 */
	private static JSONObject obj(Object... keyValues) {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) set(object, (String) keyValues[i], keyValues[i + 1]);
		return object;
	}

	/**
	 * A JSONException from put is rethrown unchecked, so callers need no try blocks.
	 */
	private static JSONObject set(JSONObject object, String key, Object value) {
		try {
			return object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Malformed text gives an empty object, so later opt* reads answer their defaults instead of
	 * failing.
	 */
	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static JSONArray jsonArray(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
