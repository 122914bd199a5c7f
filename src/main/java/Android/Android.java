package Android;

import go.Seq;

// Static bindings to native functions; the native side is initialized when the class loads.
public abstract class Android {
	// Suppress the default no-arg constructor so that the class
	// cannot be instantiated from the Java side.
	private Android() {}

	static { Seq.touch(); _init(); }
	private static native void _init();

	public static void touch() {}

	public static native void addStatisticsUserData(long appId, long userId);

	public static native String getAllDownloadInfo();

	public static native String startDownload(String url, boolean flag);

	public static native String addDownload(String url);

	public static native void pauseDownload(String url);

	public static native void deleteDownload(String url);

	public static native void pauseAllDownload();

	public static native String addSearchUrl(String patternsID, String url);

	public static native String deleteSearchUrl(String uri);

	public static native void setCache(String key, String value, long cacheTime);

	public static native boolean isExistsCache(String key);

	public static native String getCache(String key);

	public static native void deleteCache(String key);

	public static native long flag();

	public static native void create();

	public static native boolean isLogin();

	public static native String getUserInfo();

	public static native String login(String jsStr, String promoteCode);

	public static native void loginOut();

	public static native void getVipInfo();

	public static native String createOrder(String noticeUrl);

	public static native void getLastVersion();

	public static native void init();

	public static native String searchUrl();

	public static native String shareUrl();

	public static native String refreshUrl();

	public static native String getAdId();

	public static native String getAdSplashId();

	public static native String getAdAppId();

	public static native long getAdType();

	public static native String version();

	public static native String appHomeUrl();

	public static native String getShareContent();

	public static native String getVipUrl();

	public static native String getUrl(String vod, long cacheTime);

	public static native String getTipUrl();

	public static native String getWebViewHomeUrl();

	public static native String parseUrl(String url);

	public static native String getAddTaskTip();

	public static native boolean getCacheIsTipUrl();

	public static native boolean isEnableVip();

	public static native boolean isRunAd();

	public static native long isNeedClickAd(String adId, long adType);

	public static native boolean isRunSplash();

	public static native boolean isInitSuccess();

	public static native boolean isTrueUrl(String url);

	public static native String getQQ();

	public static native void accountCancel();

}
