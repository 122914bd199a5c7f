/*
 * Loads and shows full-screen video ads through the inherited client. The load listener moves
 * state from 1 to 2 on load and to 3 on cache, where it stores the ad and attaches listeners.
 * show() plays a cached ad once; closing it requests the next ad and calls the stored result
 * listener.
 */
package app.ads;

import Android.Android;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

public class FullScreenVideoLoader extends AdLoader {
    public TTFullScreenVideoAd     fullScreenAd;

    public FullScreenVideoLoader(DownloadFragment fragment) {
        super(fragment);
        // The first request starts at construction, so an ad can already be cached when show() is
        // first called.
        reload();
    }

    @Override
    public void reload() {
        super.reload();
        // Only the portrait branch passes the screen size as the accepted express view size; both
        // branches use the same code id and differ in orientation.
        if (isPortrait) {
            AdSlot.Builder builder = new AdSlot.Builder();
            builder.setCodeId(Android.getAdId());
            builder.setExpressViewAcceptedSize(screenSize.x, screenSize.y);
	        builder.setSupportDeepLink(true);
            builder.setOrientation(TTAdConstant.VERTICAL);
            AdSlot adSlot = builder.build();
            adNative.loadFullScreenVideoAd(adSlot, new FullScreenLoadListener());
        }
        else {
            AdSlot.Builder builder = new AdSlot.Builder();
            builder.setCodeId(Android.getAdId());
            builder.setSupportDeepLink(true);
            builder.setOrientation(TTAdConstant.HORIZONTAL);
            AdSlot adSlot = builder.build();
            adNative.loadFullScreenVideoAd(adSlot, new FullScreenLoadListener());
        }
    }

    /**
     * State 4 restarts loading and reports a failed result at once; state 0 only restarts loading;
     * in states 1 and 2 nothing happens and the listener gets no answer.
     */
    public void show(AdManager.ResultListener listener) {
        if (state == 4) {
            reload();
            listener.onResult(false, true);
        }
        else if (state == 0) {
            reload();
        }
        else if (state == 3) {
            this.callback = listener;
            fullScreenAd.showFullScreenVideoAd(fragment.getActivity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Dropping the ad and returning to 0 keeps the same ad from being shown twice.
            fullScreenAd = null;
            state = 0;
        }
    }

    public class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        @Override
        public void onAdShow() {
            report("显示广告");
            clicked = false;
        }

        @Override
        public void onAdVideoBarClick() {
            report("点击广告");
            clicked = true;
        }

        @Override
        public void onAdClose() {
            report("关闭广告");
            reload();
            callback.onResult(clicked, false);
        }

        @Override
        public void onVideoComplete() {
            report("广告完成");
        }

        @Override
        public void onSkippedVideo() {
            report("跳过广告");
        }
    }

    public class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {
        @Override
        public void onError(int code, String message) {
            // After a fresh reload retryCount is 0, so errors one to three request again and the
            // fourth gives 4 > 3, leaving state at 4 until show() calls reload.
            if (++retryCount > 3) { state = 4; return; }
            reload();
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            /**广告数据加载成功，此时还不能展示，需等待缓存完成
             * */
            report("视频加载中：" + describeType(ad.getFullVideoAdType()));
        	state = 2;
        }

        @Override
        public void onFullScreenVideoCached() {
        } 

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            /**
             * 广告缓存完成，此后可以展示
             * */
			state = 3;
            fullScreenAd = ad;
            fullScreenAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener());
            fullScreenAd.setDownloadListener(new DownloadListener());
        }

    }
}
