// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: a full-screen video ad played
// on VideoAdScreen (skippable).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    /** A plain video ad (not a playable one). */
    static final int TYPE_VIDEO = 0;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Download-type ads report their app download here; this stand-in's ads open a landing page instead. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public int getFullVideoAdType() {
        return TYPE_VIDEO;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        new VideoAdScreen(activity, true, new VideoAdScreen.Events() {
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
