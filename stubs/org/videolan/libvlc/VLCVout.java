/*
 * Stand-in for libVLC for Android's video output (what MediaPlayer.getVLCVout() answers), NOT the
 * real library: libVLC's native libraries don't load on this JVM, nothing is rendered. It only
 * records the views it is attached to and the window size it is given.
 */
package org.videolan.libvlc;

import org.videolan.libvlc.util.VLCVideoLayout;

public class VLCVout {

    public VLCVideoLayout videoLayout;
    public boolean subtitles;
    public boolean textureView;
    public int windowWidth;
    public int windowHeight;

    void attachViews(VLCVideoLayout videoLayout, boolean subtitles, boolean textureView) {
        this.videoLayout = videoLayout;
        this.subtitles = subtitles;
        this.textureView = textureView;
    }

    public void detachViews() {
        videoLayout = null;
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }
}
