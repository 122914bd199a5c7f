/*
 * Stand-in for libVLC for Android's MediaPlayer (org.videolan.libvlc), NOT the real library:
 * libVLC's native libraries don't load on this JVM, so nothing is decoded or drawn. It keeps the
 * media and plays it on a clock: play() opens the media (its length by Media's rule, read on a
 * worker thread), then time advances with SystemClock.uptimeMillis() while playing, until it
 * reaches the length. It sends the events a player sends, on the main looper: MediaChanged,
 * Opening, LengthChanged, Buffering, Playing, Paused, TimeChanged/PositionChanged (every 250 ms
 * while playing and after a seek), EndReached, EncounteredError (the media can't be opened).
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.IOException;

/**
 * Plays by clock alone: state, time and startedAt are shared by play, pause, setPosition and the
 * tick runnable, and getTime derives the current position from them rather than from decoded
 * frames.
 */
public class MediaPlayer {

    public static final long TICK_INTERVAL = 250;

    // libVLC's player states
    public static final int STATE_IDLE = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_ENDED = 6;
    public static final int STATE_ERROR = 7;

    public final LibVLC libVLC;
    public final VLCVout vout = new VLCVout();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Media media;
    public EventListener eventListener;
    public int state = STATE_IDLE;
    public long length;
    // 暂停或定位时的播放时间，以及开始计时的时刻
    public long time;
    public long startedAt;
    public String aspectRatio;
    public float scale;
    public boolean released;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = getTime();
            if (now >= length) {
                time = length;
                state = STATE_ENDED;
                send(new Event(Event.TimeChanged, length, 1f));
                send(new Event(Event.PositionChanged, length, 1f));
                send(new Event(Event.EndReached));
                return;
            }
            send(new Event(Event.TimeChanged, now, (float) now / length));
            send(new Event(Event.PositionChanged, now, (float) now / length));
            handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void attachViews(VLCVideoLayout videoLayout, Object displayManager, boolean subtitles, boolean textureView) {
        vout.attachViews(videoLayout, subtitles, textureView);
    }

    public VLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void setMedia(Media media) {
        handler.removeCallbacks(tick);
        this.media = media;
        state = STATE_IDLE;
        length = 0;
        time = 0;
        send(new Event(Event.MediaChanged));
    }

    /**
     * Only stored, and setScale below likewise. Nothing is rendered, whereas libVLC applies the
     * aspect ratio and scale to the video it draws.
     */
    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void play() {
        if (state == STATE_PAUSED) {
            startedAt = SystemClock.uptimeMillis();
            state = STATE_PLAYING;
            send(new Event(Event.Playing));
            handler.postDelayed(tick, TICK_INTERVAL);
        } else if (state == STATE_IDLE || state == STATE_ENDED || state == STATE_ERROR) {
            open(media);
        }
    }

    public void pause() {
        if (state != STATE_PLAYING) {
            return;
        }
        time = getTime();
        state = STATE_PAUSED;
        handler.removeCallbacks(tick);
        send(new Event(Event.Paused));
    }

    public long getTime() {
        if (state == STATE_PLAYING) {
            return Math.min(length, time + SystemClock.uptimeMillis() - startedAt);
        }
        return time;
    }

    public long getLength() {
        return length;
    }

    public void setPosition(float position, boolean fast) {
        if (length == 0) {
            return;
        }
        time = (long) (position * length);
        startedAt = SystemClock.uptimeMillis();
        send(new Event(Event.TimeChanged, time, position));
        send(new Event(Event.PositionChanged, time, position));
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        eventListener = null;
        if (media != null) {
            media.release();
        }
    }

    // 打开媒体：工作线程上读出长度，再回到主线程开始播放
    public final void open(final Media opening) {
        state = STATE_OPENING;
        time = 0;
        send(new Event(Event.Opening));
        Thread thread = new Thread(() -> {
            long mediaLength = -1;
            try {
                mediaLength = opening.readLength();
            } catch (IOException ignored) {
            }
            final long openedLength = mediaLength;
            handler.post(() -> opened(opening, openedLength));
        }, "libvlc-open");
        thread.setDaemon(true);
        thread.start();
    }

    public final void opened(Media opened, long mediaLength) {
        if (released || opened != media || state != STATE_OPENING) {
            return;
        }
        if (mediaLength < 0) {
            state = STATE_ERROR;
            dispatch(new Event(Event.EncounteredError));
            return;
        }
        length = mediaLength;
        dispatch(new Event(Event.LengthChanged, length, 0f));
        dispatch(new Event(Event.Buffering, 100f));
        startedAt = SystemClock.uptimeMillis();
        state = STATE_PLAYING;
        dispatch(new Event(Event.Playing));
        handler.postDelayed(tick, TICK_INTERVAL);
    }

    // 事件与真实播放器一样在主线程上送达
    public final void send(final Event event) {
        handler.post(() -> dispatch(event));
    }

    public final void dispatch(Event event) {
        if (eventListener != null) {
            eventListener.onEvent(event);
        }
    }

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int LengthChanged = 0x111;

        public final int type;
        public final long arg1;
        public final float argf1;

        public Event(int type) {
            this(type, 0, 0f);
        }

        public Event(int type, float argf1) {
            this(type, 0, argf1);
        }

        public Event(int type, long arg1, float argf1) {
            this.type = type;
            this.arg1 = arg1;
            this.argf1 = argf1;
        }

        public long getTimeChanged() {
            return arg1;
        }

        public long getLengthChanged() {
            return arg1;
        }

        public float getBuffering() {
            return argf1;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
