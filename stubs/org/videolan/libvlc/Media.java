/*
 * Stand-in for libVLC for Android's Media (org.videolan.libvlc), NOT the real library: libVLC's
 * native libraries don't load on this JVM. A Media keeps its path or URI and its options.
 *
 * Its length can't be read from the video without a demuxer, so the stand-in takes it from the
 * size in bytes at an assumed 100 kB/s: a local file's size, or the Content-Length of a URI read
 * with a HEAD request (the player does that on a worker thread, see MediaPlayer).
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class Media {

    // 假定的码率：100 kB/s
    public static final long BYTES_PER_SECOND = 100_000L;

    public final LibVLC libVLC;
    public final String path;
    public final Uri uri;
    public final List<String> options = new ArrayList<>();
    public boolean released;

    public Media(LibVLC libVLC, String path) {
        this.libVLC = libVLC;
        this.path = path;
        this.uri = Uri.fromFile(new File(path));
    }

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.path = null;
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    // The player keeps its own reference (as libVLC's player retains its media): nothing to free here.
    public void release() {
        released = true;
    }

    /**
     * Length in ms by the rule above; blocks on the network for a URI. IOException when the media
     * can't be opened.
     */
    long readLength() throws IOException {
        long bytes;
        if (path != null) {
            File file = new File(path);
            if (!file.isFile()) {
                throw new IOException("no such file: " + path);
            }
            bytes = file.length();
        } else {
            URLConnection connection = new URL(uri.toString()).openConnection();
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                http.setRequestMethod("HEAD");
                int code = http.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
            }
            bytes = connection.getContentLengthLong();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            if (bytes < 0) {
                throw new IOException("no Content-Length for " + uri);
            }
        }
        return bytes * 1000 / BYTES_PER_SECOND;
    }
}
