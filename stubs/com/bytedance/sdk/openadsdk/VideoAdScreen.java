// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: the screen a video ad plays
// on, a full-screen dialog over the activity with the "广告" box (tap: the ad's bar was clicked) and the seconds
// left; when they run out the video is complete and the screen closes. A skippable one has a skip button.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class VideoAdScreen {
    static final int VIDEO_SECONDS = 5;

    interface Events {
        void shown();

        void barClicked();

        void completed();

        void skipped();

        void closed();
    }

    private final Dialog dialog;
    private final Events events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final TextView secondsView;
    private int secondsLeft = VIDEO_SECONDS;

    VideoAdScreen(Activity activity, boolean skippable, Events events) {
        this.events = events;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        FrameLayout root = new FrameLayout(activity);
        View box = AdViews.adBox(activity);
        box.setOnClickListener(v -> events.barClicked());
        root.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        secondsView = AdViews.label(activity, String.valueOf(secondsLeft));
        root.addView(secondsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (skippable) {
            TextView skip = AdViews.label(activity, "跳过");
            skip.setOnClickListener(v -> skip());
            root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        dialog.setContentView(root);
    }

    void show() {
        dialog.show();
        events.shown();
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        secondsLeft--;
        if (secondsLeft > 0) {
            secondsView.setText(String.valueOf(secondsLeft));
            handler.postDelayed(tick, 1000);
        } else {
            events.completed();
            close();
        }
    }

    private void skip() {
        handler.removeCallbacks(tick);
        events.skipped();
        close();
    }

    private void close() {
        dialog.dismiss();
        events.closed();
    }
}
