// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: the views its stand-in ads
// show (a coloured box saying "广告" in place of the creative, and small labels such as the skip button).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class AdViews {
    static TextView adBox(Context context) {
        TextView box = new TextView(context);
        box.setText("广告");
        box.setTextSize(36);
        box.setTextColor(Color.WHITE);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(0x2F, 0x71, 0xF1));
        return box;
    }

    static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(14);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding * 2, padding, padding * 2, padding);
        return label;
    }
}
