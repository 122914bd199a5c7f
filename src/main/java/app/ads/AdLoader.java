/*
 * Holds the state shared by the full-screen and reward video loaders: the hosting fragment and its
 * screen size, an ad-loading client created from the SDK manager, a load-state code, a retry
 * counter, the click flag and the result listener. Subclasses move the state through reload() and
 * their load callbacks. DownloadListener turns app-download events from a shown ad into report()
 * messages.
 */
package app.ads;

import android.graphics.Point;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

public class AdLoader {
    public DownloadFragment fragment;
    public Point         screenSize;
    /**
     * Starts at 3, but reload() sets it to 0 before the first request because state is 0 then; the
     * subclasses' load error handlers count up from there.
     */
    public int           retryCount      = 3;
    public TTAdNative    adNative;
    public boolean       isPortrait      = false;
    public int           state = 0;//0表示未加载，1表示正在加载，2表示加载完成，3表示加载完成，并且广告被缓存，4表示加载失败
    public boolean   isDownloading      =  false;
    /**
     * Stored by a subclass show() just before the ad is displayed, and called from the subclasses'
     * close handlers.
     */
    public AdManager.ResultListener callback;
    /**
     * Cleared when an ad appears and set on a bar click; passed as the first argument of the close
     * result.
     */
    public boolean   clicked = false;

    public AdLoader(DownloadFragment fragment) {
        this.fragment = fragment;
        screenSize = fragment.getScreenSize();
        TTAdManager adManager = AdManager.getAdManager();
        AdManager.getAdManager().requestPermissionIfNecessary(fragment.getActivity());
        adNative = adManager.createAdNative(fragment.getActivity());
    }

    public void reload() {
        // Only a fresh load resets the counter. Retries made from the error handlers while state
        // is already 1 keep their count, so consecutive failures build up to the limit.
        if (state != 1) retryCount = 0;
        state = 1;
    }

    public String describeType(int type) {
        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;
            case 1:
                return "Playable全屏视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }

    public void report(String message) {
        // 当前不处理消息
    }

    public class DownloadListener implements TTAppDownloadListener {
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Makes the active message fire once per download run; onIdle clears the flag so a
            // later download reports again.
            if (isDownloading) return;

            isDownloading = true;
            report("下载中，点击下载区域暂停");
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            String log = "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName;
            report("下载暂停，点击下载区域继续" + log);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            String log = "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName;
            report("下载失败，点击下载区域重新下载" + log);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            String log = "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName;
            report("下载完成，点击下载区域重新下载" + log);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            String log = "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName;
            report("安装完成，点击下载区域打开" + log);
        }

        @Override
        public void onIdle() {
            isDownloading = false;            
        }
    }
}
