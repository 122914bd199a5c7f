/*
 * Loads and shows reward video ads in the same state cycle as the full-screen loader. reload()
 * requests an ad, and the load listener marks it loaded (2), then cached (3), where it stores the
 * ad and attaches its listeners. show() plays the ad once. Closing the ad requests the next one
 * and hands the click flag to the stored result listener. Reward verification only goes to
 * report().
 */
package app.ads;

import Android.Android;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import app.util.StringUtil;

public class RewardVideoLoader extends AdLoader {
    public TTRewardVideoAd rewardAd;

    public RewardVideoLoader(DownloadFragment fragment) {
        super(fragment);
        reload();
    }

    @Override
    public void reload() {
        super.reload();
        if (isPortrait) {
            AdSlot.Builder builder = new AdSlot.Builder();
            builder.setCodeId(Android.getAdId());
            builder.setExpressViewAcceptedSize(screenSize.x, screenSize.y);
            builder.setOrientation(TTAdConstant.VERTICAL);
            // Each request carries a newly generated id as its user id.
            builder.setUserID(StringUtil.generateUuid());
            AdSlot adSlot = builder.build();
            adNative.loadRewardVideoAd(adSlot, new RewardLoadListener());
        }
        else {
            AdSlot.Builder builder = new AdSlot.Builder();
            builder.setCodeId(Android.getAdId());
            builder.setOrientation(TTAdConstant.HORIZONTAL);
            builder.setUserID(StringUtil.generateUuid());
            AdSlot adSlot = builder.build();
            adNative.loadRewardVideoAd(adSlot, new RewardLoadListener());
        }
    }

    /**
     * State 4 restarts loading and reports a failed result at once; state 0 restarts loading
     * without calling the listener; states 1 and 2 do nothing.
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
            rewardAd.showRewardVideoAd(fragment.getActivity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Clearing the reference and resetting to 0 prevents a second show of the same ad.
            rewardAd = null;
            state = 0;
        }
    }

    public class RewardLoadListener implements TTAdNative.RewardVideoAdListener {
        @Override
        public void onError(int code, String message) {
            // Retries made while state stays 1 keep the count, so the fourth error in a row gives
            // 4 > 3 and leaves state at 4 until show() calls reload.
            if (++retryCount > 3) { state = 4; return; }
            reload();
        }

        @Override
        public void onRewardVideoCached() {
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            /**广告数据加载成功，此时还不能展示，需等待缓存完成
             * */
            report("视频加载中：" + describeType(ad.getRewardVideoAdType()));
			state = 2;
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            /**
             * 广告缓存完成，此后可以展示
             * */
            report("视频加载完成");
			state = 3;
            rewardAd = ad;
            rewardAd.setRewardAdInteractionListener(new RewardInteractionListener());
            // A second listener instance handles the play-again flow and shares the outer clicked
            // and callback fields.
            rewardAd.setRewardPlayAgainInteractionListener(new RewardInteractionListener());
            rewardAd.setDownloadListener(new DownloadListener());
        }
    }

    public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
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
            // A new ad starts loading as soon as the shown one is closed, before the result is
            // reported.
            reload();
            callback.onResult(clicked, false);
        }

        @Override
        public void onVideoComplete() {
            report("广告完成");
        }

        @Override
        public void onVideoError() {
            report("广告错误");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
            int errorCode, String errorMsg) {
            report("奖励验证回调: verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg);
        }

        @Override
        public void onSkippedVideo() {
            report("跳过广告");
        }
    }
}
