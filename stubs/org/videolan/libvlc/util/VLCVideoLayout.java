/*
 * Stand-in for libVLC for Android's VLCVideoLayout (org.videolan.libvlc.util), NOT the real
 * library: libVLC's native libraries don't load on this JVM. A plain FrameLayout the player is
 * attached to (the attachment is recorded by VLCVout); no video surface is drawn in it.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
