/*
 * Stand-in for libVLC for Android (org.videolan.libvlc), NOT the real library: libVLC's native
 * libraries don't load on this JVM. This plain stand-in only keeps what the app gives it so the
 * player code runs; see MediaPlayer for how it "plays".
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    public final Context context;
    public final List<String> options;
    public boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
        this.options = new ArrayList<>(options);
    }

    // Nothing native to free in the stand-in: it only remembers that it was released.
    public void release() {
        released = true;
    }
}
