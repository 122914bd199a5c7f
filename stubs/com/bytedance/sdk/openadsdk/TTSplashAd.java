// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: a splash ad whose view is a
// "广告" box (tap: onAdClicked) with a skip button counting down (tap: onAdSkip; at zero: onAdTimeOver).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    static final int COUNTDOWN_SECONDS = 3;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Context context;
    private final AdSlot slot;
    private final boolean clickEye;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private FrameLayout splashView;
    private TextView skipView;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private ISplashClickEyeListener clickEyeListener;
    private int secondsLeft = COUNTDOWN_SECONDS;
    private boolean shown;
    private boolean ended;

    TTSplashAd(Context context, AdSlot slot, boolean clickEye) {
        this.context = context;
        this.slot = slot;
        this.clickEye = clickEye;
    }

    /** The ad's view; it is shown (onAdShow) and starts counting down once it is on screen. */
    public View getSplashView() {
        if (splashView == null) {
            splashView = new FrameLayout(context);
            View box = AdViews.adBox(context);
            box.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(splashView, getInteractionType());
                }
            });
            splashView.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            skipView = AdViews.label(context, skipText());
            skipView.setOnClickListener(v -> end(true));
            splashView.addView(skipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown) {
                        return;
                    }
                    shown = true;
                    handler.post(() -> show());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(tick);
                    ended = true;
                }
            });
        }
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Download-type ads report their app download here; this stand-in's ads open a landing page instead. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * This stub always gives the landing-page type; the real SDK gives the interaction type of the
     * ad it loaded, which can also be a download, a browser page or a phone call.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setSplashClickEyeListener(ISplashClickEyeListener listener) {
        clickEyeListener = listener;
    }

    /** The click-eye view's size in dp (the creative at 30%), or null when the material has no click-eye. */
    public int[] getSplashClickEyeSizeToDp() {
        if (!clickEye) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new int[]{Math.round(slot.getAcceptedWidth() * 0.3f / density),
                Math.round(slot.getAcceptedHeight() * 0.3f / density)};
    }

    /** The app's click-eye animation has ended. */
    public void splashClickEyeAnimationFinish() {
        if (clickEyeListener != null) {
            clickEyeListener.onSplashClickEyeAnimationFinish();
        }
    }

    private String skipText() {
        return "跳过 " + secondsLeft;
    }

    private void show() {
        if (ended) {
            return;
        }
        if (listener != null) {
            listener.onAdShow(splashView, getInteractionType());
        }
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        secondsLeft--;
        if (secondsLeft > 0) {
            skipView.setText(skipText());
            handler.postDelayed(tick, 1000);
        } else {
            end(false);
        }
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(tick);
        if (clickEyeListener != null) {
            clickEyeListener.isSupportSplashClickEye(clickEye);
        }
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }
        if (clickEye && clickEyeListener != null) {
            clickEyeListener.onSplashClickEyeAnimationStart();
        }
    }
}
