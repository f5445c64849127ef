package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

/**
 * Stand-in for LibVLC's MediaPlayer. It decodes nothing: play() posts Opening, Buffering,
 * LengthChanged, Playing and Vout on the main looper, and the time then runs on
 * SystemClock.uptimeMillis() up to LENGTH_MILLIS. On Vout the attached views' listener gets a
 * VIDEO_WIDTH x VIDEO_HEIGHT layout with square pixels. Playing starts on the Playing event;
 * pause(), stop(), setMedia() and setTime() act at once and drop events not yet sent.
 * Tests reach the player through lastCreated() and send it events with dispatchEvent().
 */
public class MediaPlayer {
    /** The length reported for every media, known from play() on. */
    public static final long LENGTH_MILLIS = 3_600_000L;
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private static MediaPlayer lastCreated;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    };

    private IVLCVout.OnNewVideoLayoutListener layoutListener;
    private EventListener listener;
    private Media media;
    private boolean opened;
    private boolean playing;
    private long time;
    private long playingSinceUptime;

    public MediaPlayer(LibVLC libVLC) {
        lastCreated = this;
    }

    /** The player created last, for tests. */
    public static MediaPlayer lastCreated() {
        return lastCreated;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        halt();
        this.media = media;
        opened = false;
        time = 0;
    }

    public void play() {
        if (media == null || playing) return;
        if (!opened) {
            opened = true;
            post(Event.Opening, 0);
            post(Event.Buffering, 100);
            post(Event.LengthChanged, 0);
            post(Event.Playing, 0);
            post(Event.Vout, 0);
        } else {
            post(Event.Playing, 0);
        }
    }

    public void pause() {
        halt();
        post(Event.Paused, 0);
    }

    public void stop() {
        halt();
        opened = false;
        time = 0;
        post(Event.Stopped, 0);
    }

    public void release() {
        halt();
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return opened;
    }

    /**
     * Worked out on each call. This stub sends no TimeChanged while playing and no EndReached at
     * LENGTH_MILLIS, unlike LibVLC, which sends both.
     */
    public long getTime() {
        return playing ? Math.min(getLength(), time + SystemClock.uptimeMillis() - playingSinceUptime) : time;
    }

    public long setTime(long time) {
        this.time = time;
        playingSinceUptime = SystemClock.uptimeMillis();
        post(Event.PositionChanged, 0);
        return time;
    }

    public void setPosition(float position) {
        setTime((long) (position * getLength()));
    }

    public long getLength() {
        return opened ? LENGTH_MILLIS : 0;
    }

    public int setVolume(int volume) {
        return 0;
    }

    /**
     * No tracks are ever reported and selecting one always fails, unlike LibVLC, which lists the
     * media's tracks.
     */
    public int getAudioTracksCount() {
        return 0;
    }

    public int getVideoTracksCount() {
        return 0;
    }

    public boolean setAudioTrack(int index) {
        return false;
    }

    public boolean setVideoTrack(int index) {
        return false;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /**
     * Ignored here, as is setScale, unlike LibVLC, which applies both to the shown video.
     */
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    /**
     * Sends an event of this type to the listener at once, as the native player would (tests use
     * it for EndReached and EncounteredError, which also end playback).
     */
    public void dispatchEvent(int type) {
        dispatch(new Event(type, 0));
    }

    private void post(int type, float buffering) {
        Event event = new Event(type, buffering);
        handler.post(() -> dispatch(event));
    }

    private void dispatch(Event event) {
        if (event.type == Event.Playing && !playing) {
            playing = true;
            playingSinceUptime = SystemClock.uptimeMillis();
        } else if (event.type == Event.EndReached || event.type == Event.EncounteredError) {
            halt();
            opened = false;
        }
        if (listener != null) listener.onEvent(event);
        if (event.type == Event.Vout && layoutListener != null) {
            layoutListener.onNewVideoLayout(vout, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        }
    }

    /** Freezes the time and drops the events not yet sent. */
    private void halt() {
        time = getTime();
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int MediaChanged = 256;
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;
        public static final int SeekableChanged = 269;
        public static final int PausableChanged = 270;
        public static final int LengthChanged = 273;
        public static final int Vout = 274;
        public static final int ESAdded = 276;
        public static final int ESDeleted = 277;
        public static final int ESSelected = 278;

        public final int type;
        private final float buffering;

        private Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }
}
