// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: a reward video ad played on
// VideoAdScreen (not skippable); watched to the end it verifies the reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    /** A plain video ad (not a playable one). */
    static final int TYPE_VIDEO = 0;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;
    private RewardAdInteractionListener playAgainListener;
    private TTAppDownloadListener downloadListener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Told about a second play of the video, which the real SDK offers after the first; this stand-in doesn't. */
    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
        playAgainListener = listener;
    }

    /** Download-type ads report their app download here; this stand-in's ads open a landing page instead. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public int getRewardVideoAdType() {
        return TYPE_VIDEO;
    }

    /** The slot names no reward, so a verified reward has amount 0 and no name. */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        new VideoAdScreen(activity, false, new VideoAdScreen.Events() {
            @Override
            public void shown() {
                listener.onAdShow();
            }

            @Override
            public void barClicked() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void completed() {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 0, "", 0, "");
            }

            @Override
            public void skipped() {
                listener.onSkippedVideo();
            }

            @Override
            public void closed() {
                listener.onAdClose();
            }
        }).show();
    }
}
