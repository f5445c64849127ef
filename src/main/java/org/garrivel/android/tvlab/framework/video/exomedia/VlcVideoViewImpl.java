/*
 * Plays video through LibVLC inside a FrameLayout while exposing the ExoMedia VideoViewApi, so
 * callers written against that API drive a VLC player instead. Construction inflates the layout,
 * takes its SurfaceView, builds the LibVLC instance and player, and registers a layout listener.
 * setVideoUri then attaches the surface, with this view as the geometry listener, and starts
 * playback. VLC player events are turned into ListenerMux callbacks (prepared, buffering,
 * completion, error, seek complete), so setListenerMux must be called before media is set.
 * Reported video geometry and the window size are combined in updateVideoSurfaces to size the
 * surface and its cropping frame, and length-based seeks are queued on a handler with a short
 * delay.
 */
package org.garrivel.android.tvlab.framework.video.exomedia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.api.VideoViewApi;
import com.devbrackets.android.exomedia.core.exoplayer.WindowInfo;
import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;

import java.util.ArrayList;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements OnNewVideoLayoutListener because setVideoUri passes this view to attachViews, which
 * makes VLC report each new video geometry through onNewVideoLayout.
 */
public class VlcVideoViewImpl extends FrameLayout implements VideoViewApi, IVLCVout.OnNewVideoLayoutListener  {

    public static final String TAG = VlcVideoViewImpl.class.getSimpleName();

    /**
     * Message codes for MessageHandler; each kind is kept to at most one pending message, since
     * the scheduling methods remove any queued message of the same code before posting a new one.
     */
    public static final int MESSAGE_PLAYER_SEEK_TO_TIME = 1;
    public static final int MESSAGE_PLAYER_SEEK_TO_POSITION = 2;

    /**
     * 7,200,000 ms is two hours; getDuration returns this fallback whenever the player is not
     * playing.
     */
    private static final long DEFAULT_VIDEO_DURATION_MILLIS = 7200000L;

    private LibVLC mLibVlc;

    private MediaPlayer mMediaPlayer;

    private MessageHandler mMessageHandler;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view; it only carries the deferred surface recompute.
     */
    private final Handler mHandler = new Handler();

    /**
     * mVideoView is the surface whose layout size is computed; mVideoLayout is the frame around it
     * (this view itself), sized separately so an oversized surface is cropped.
     */
    private View mVideoView;
    private FrameLayout mVideoLayout;

    /** Current size mode */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * Static, so one mode is shared by every instance; it selects the branch taken in both
     * updateVideoSurfaces and changeMediaPlayerLayout.
     */
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;
    /**
     * Geometry last reported by onNewVideoLayout; while width times height is zero,
     * updateVideoSurfaces leaves placement to the player API instead of sizing views.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    /**
     * Sample aspect ratio as numerator over denominator; equal values, including both zero, are
     * treated as square pixels.
     */
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    /**
     * Interpolation state for getCurrentPosition: the last time VLC reported and the wall-clock
     * moment it was first seen.
     */
    long mLastCheckedPlaybackTime = -1 ;
    long mLastCheckedAbsolutePlaybackTime = 0 ;

    /**
     * Ensures onPrepared fires once per opened media, whichever of Playing or Vout arrives first;
     * it is cleared on Opening, Stopped, EndReached and errors.
     */
    private boolean mIsOnPreparedEventSent = false;
    /**
     * Latest rounded buffering value from a Buffering event, reset to 0 whenever the flag above is
     * cleared.
     */
    private int mBufferingPercent = 0;

    private ListenerMux mListenerMux;

    /** The View containing the rendered Surface **/
    private SurfaceView mVideoSurface;

    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    public VlcVideoViewImpl(Context context) {
        super(context);
        init(context);
    }

    public VlcVideoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VlcVideoViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VlcVideoViewImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The layout must be inflated before the surface lookup, and the player must exist before the
     * layout listener is added, because the deferred recompute calls into mMediaPlayer.
     */
    private void init(Context context) {
        inflate(context, R.layout.vlc_video_layout, this);

        mVideoLayout = this;

        //Sets up the surfaces
        mVideoSurface = findViewById(R.id.vlc_video_layout_surface_view);
        mVideoView = mVideoSurface;

        initMediaPlayer(context);

        initLayoutManagement(context);
    }

    private void initMediaPlayer(Context context) {
        final ArrayList<String> args = new ArrayList<>();
        // A single command-line style option handed to LibVLC when the library instance is
        // created.
        args.add("-v");

        mLibVlc = new LibVLC(context, args);

        //Creates the Media Player
        mMediaPlayer = new MediaPlayer(mLibVlc);
        mMediaPlayer.setEventListener(mPlayerEventListener);

        // The handler receives the player directly, so the delayed seek messages act on this same
        // player.
        mMessageHandler = new MessageHandler(mMediaPlayer);
    }

    private void initLayoutManagement(Context context) {
        // Create an anonymous implementation of OnLayoutChangeListener
        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable mRunnable = () -> updateVideoSurfaces();

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only real bounds changes trigger work; removing any pending runnable before
                    // posting collapses several changes in one layout pass into a single
                    // updateVideoSurfaces call on a later handler turn.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    }
                }
            };
        }

        // The null check above means repeated calls reuse one listener object.
        addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    /**
     * Sets the Uri location for the video to be played
     *
     * @param uri The video location
     */
    @Override
    public void setVideoUri(Uri uri) {
        // clear the media if the uri is null
        if (uri == null) {
            // A null uri only clears the media; the video output views stay as they are.
            mMediaPlayer.setMedia(null);
        } else {
            IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            // Detaching first lets this method be called again for new media without attaching the
            // surface twice.
            vlcVout.detachViews();
            vlcVout.setVideoView(mVideoSurface);
            // Passing this view registers onNewVideoLayout as the receiver of VLC's video
            // geometry.
            vlcVout.attachViews(this);
            Media media = new Media(mLibVlc, uri);
            mMediaPlayer.setMedia(media);
            // The media listener is set after setMedia, and the local Media reference is released
            // right after that; playback then starts without waiting for start().
            media.setEventListener(mMediaEventListener);
            media.release();
            mMediaPlayer.play();
        }
    }

    @Override
    public void setVideoUri(final Uri uri, final MediaSource mediaSource) {
        setVideoUri(uri);
    }

    @Override
    public void setVideoAndSubtitlesUri(final Uri videoUri, final Uri subtitlesUri) {
        setVideoUri(videoUri);
    }

    @Override
    public boolean setVolume(final float volume) {
        // The float is rounded to the nearest integer before reaching VLC, so 0.4 becomes 0 and
        // 0.6 becomes 1.
        mMediaPlayer.setVolume(Math.round(volume));
        return true;
    }

    /**
     * Seeks seamlessly through the media
     *
     * @param milliSeconds The destination time for the media's current playback position
     */
    @Override
    public void seekTo(final long milliSeconds) {
        // On non-seekable media the request is dropped without any callback.
        if (mMediaPlayer.isSeekable()) {
            Log.d(TAG, "seekTo: SEEK_TRACK " + milliSeconds);
            mMediaPlayer.setTime(milliSeconds);
        }
    }

    /**
     * Converts the time into a fraction of the length when the length is known, and in both cases
     * defers the seek by the handler delay, so a burst of calls ends in only the last target being
     * applied.
     */
    public void seekToPositionIfKnownLength(final long milliSeconds) {
        if (mMediaPlayer.isSeekable()) {
            long length = mMediaPlayer.getLength();
            // For example, a 25,000 ms target on a 100,000 ms media gives position 0.25.
            if (length > 0) {
                // Set by position
                float position = milliSeconds / (float) length;
                setSeekToPosition(position);
            } else {
                // Set by time
                setSeekToTimeMillis(milliSeconds);
            }
        }
    }

    @Override
    public Boolean isMediaSeekable() {
        return mMediaPlayer.isSeekable();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void start() {
        // Guarding on isPlaying keeps an already playing stream from receiving a second play call.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.play();
        }
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stopPlayback(final boolean clearSurface) {
        mMediaPlayer.stop();
        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        // Views are detached so that a later setVideoUri can reattach the surface from a clean
        // state.
        vlcVout.detachViews();
    }

    @Override
    public boolean restart() {
        // Returns true only when play was actually issued, i.e. the player was not already
        // playing.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.play();
            return true;
        }

        return false;
    }

    @Override
    public void suspend() {
        mMediaPlayer.pause();
    }

    @Override
    public void release() {
        // The player is released before the LibVLC instance it was created from; neither is
        // recreated afterward, so the view cannot play again.
        mMediaPlayer.release();
        mLibVlc.release();
    }

    //Retrieving Info
    @Override
    public long getDuration() {
        // The real length is reported only while playing; in any other state callers see the
        // two-hour fallback.
        return mMediaPlayer.isPlaying() ? mMediaPlayer.getLength() : DEFAULT_VIDEO_DURATION_MILLIS;
    }

    @Override
    public long getCurrentPosition() {
        // Smooths coarse VLC time updates: a newly reported time is stored with the current wall
        // clock and returned, and a repeated value while playing is extended by the wall time
        // elapsed since.
        long playbackTime = mMediaPlayer.getTime();
        if (mLastCheckedPlaybackTime != playbackTime) {
            mLastCheckedPlaybackTime = playbackTime;
            mLastCheckedAbsolutePlaybackTime = System.currentTimeMillis();
            return playbackTime;
        } else {
            // For example, VLC reports 10,000 ms at wall time T; a call at T+300 ms that still
            // reads 10,000 returns 10,300, and the next differing VLC time resets the base.
            if (mMediaPlayer.isPlaying())
                return mLastCheckedPlaybackTime + (System.currentTimeMillis() - mLastCheckedAbsolutePlaybackTime);
            else
                return playbackTime;
        }
    }

    @Override
    public int getBufferedPercent() {
        return mBufferingPercent;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public boolean setPlaybackSpeed(final float speed) {
        return false;
    }

    @Override
    public float getPlaybackSpeed() {
        return 0;
    }

    //Current State
    @Override
    public WindowInfo getWindowInfo() {
        return null;
    }

    @Override
    public boolean trackSelectionAvailable() {
        // True when VLC lists at least one audio or video track.
        return mMediaPlayer.getAudioTracksCount() > 0 || mMediaPlayer.getVideoTracksCount() > 0;
    }

    @Override
    public void setRepeatMode(final int repeatMode) {
        // Intentionally left blank
    }

    @Override
    public int getSelectedTrackIndex(final ExoMedia.RendererType type, final int group) {
        return 0;
    }

    @Override
    public void setTrack(final ExoMedia.RendererType type, final int track) {
        // An index is applied only when it is below that type's track count; any other renderer
        // type, or an index out of that range, leaves the tracks unchanged.
        if (type == ExoMedia.RendererType.AUDIO && track < mMediaPlayer.getAudioTracksCount()) {
            mMediaPlayer.setAudioTrack(track);
        } else if (type == ExoMedia.RendererType.VIDEO && track < mMediaPlayer.getVideoTracksCount()) {
            mMediaPlayer.setVideoTrack(track);
        }
    }

    @Override
    public void clearSelectedTracks(final ExoMedia.RendererType type) {
        // Intentionally left blank
    }

    @Override
    public void setListenerMux(ListenerMux listenerMux) {
        mListenerMux = listenerMux;
    }

    @Override
    public void setCaptionListener(final CaptionListener captionListener) {
        // Intentionally left blank
    }

    @Override
    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return null;
    }

    @Override
    public boolean isRendererEnabled(final ExoMedia.RendererType type) {
        return false;
    }

    @Override
    public void setRendererEnabled(final ExoMedia.RendererType type, final boolean enabled) {
    }

    @Override
    public void setDrmCallback(final MediaDrmCallback drmCallback) {

    }

    @Override
    public void customizeHlsPlaylistParserFactory(final HlsPlaylistParserFactory parserFactory) {

    }

    @Override
    public void setTrack(ExoMedia.RendererType type, int groupIndex, int trackIndex) {

    }

    @Override
    public void setVideoRotation(int degrees, boolean applyAsTextureViewRotation) {
        // Intentionally blank
    }

    @Override
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        // Intentionally blank
    }

    @Override
    public void enableHealthMonitor(boolean enabled) {
        // Intentionally blank
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Intentionally blank
    }

    @Override
    public ScaleType getScaleType() {
        return null;
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, final float unappliedRotationDegrees) {

    }

    @Override
    public void onNewVideoLayout(final IVLCVout vout, final int width, final int height, final int visibleWidth, final int visibleHeight, final int sarNum, final int sarDen) {
        // The stored values feed updateVideoSurfaces, so they must be set before the call below.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        updateVideoSurfaces();
        // Reports the visible size with a pixel ratio of sarNum/sarDen, using 1 when the
        // denominator is 0; mListenerMux must already be set here.
        mListenerMux.onVideoSizeChanged(visibleWidth, visibleHeight, 0, sarDen != 0 ? (float) sarNum / sarDen : 1f);
    }

    private void updateVideoSurfaces() {
        int sw;
        int sh;

        // get screen size
        sw = ((Activity)getContext()).getWindow().getDecorView().getWidth();
        sh = ((Activity)getContext()).getWindow().getDecorView().getHeight();

        // A zero width or height, as before the first layout, makes the whole recompute return
        // early.
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // VLC is told the window size on every successful pass, before any view sizing.
        mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // With no known video size the surface and frame both fill their parent and the player is
        // configured through changeMediaPlayerLayout instead.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            lp = mVideoLayout.getLayoutParams();
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(lp);
            changeMediaPlayerLayout(sw, sh);
            return;
        }

        // When the surface already matches its parent in both directions, VLC's own aspect and
        // scale handling is reset so the view layout alone decides the placement.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mMediaPlayer.setAspectRatio(null);
            mMediaPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // For example, a decor view of 1080x1920 read while the configuration is landscape is
        // swapped to 1920x1080 before any ratio is computed.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // For example, visible 720x576 with SAR 16:15 gives vw = 768 and ar = 768/576 ≈ 1.333,
        // while a 1:1 SAR keeps vw = 720 and ar = 1.25.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double)mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Each mode shrinks one display dimension to the chosen ratio; with a 1920x1080 display
        // (dar ≈ 1.778) and ar ≈ 1.333, best fit keeps dh = 1080 and sets dw = 1440, giving side
        // bars.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width = (int)Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int)Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mVideoView.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mVideoLayout.getLayoutParams();
        // The frame is rounded down to the visible display size, cropping the surface around it.
        lp.width = (int)Math.floor(dw);
        lp.height = (int)Math.floor(dh);
        mVideoLayout.setLayoutParams(lp);

        mVideoView.invalidate();
    }

    /**
     *
     * @param sw the window width
     * @param sh the window height
     */
    private void changeMediaPlayerLayout(int sw, int sh) {
        // Used only when the video size is unknown: aspect and scale are pushed into the player
        // rather than set through view sizes. A scale of 0 lets VLC fit the video to the window on
        // its own.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
                Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                // Without a current video track there is no size to fit, so the player settings
                // are left unchanged.
                if (vtrack == null)
                    return;
                // These two orientations mean the track is turned a quarter, so its width and
                // height are swapped before comparing ratios.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    // For example, a 1920x1080 window and a 1280x720 square-pixel track give ar =
                    // dar ≈ 1.778, so the horizontal branch sets scale = 1920/1280 = 1.5.
                    float ar = videoW / (float) videoH;
                    float dar = sw / (float) sh;

                    float scale;
                    if (dar >= ar)
                        scale = sw / (float) videoW; /* horizontal */
                    else
                        scale = sh / (float) videoH; /* vertical */
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    mMediaPlayer.setScale(0);
                    // Fill forces the window's own ratio as the video aspect, such as "1920:1080",
                    // reversed for a quarter-turned track, so the picture stretches to every edge.
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + sw + ":" + sh
                            : "" + sh + ":" + sw);
                }
                break;
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                // A scale of 1 shows the video at its native pixel size.
                mMediaPlayer.setScale(1);
                break;
        }
    }

    //Listeners
    private MediaPlayer.EventListener mPlayerEventListener = event -> {

        // Keeps the buffering and prepared state in step with the player and forwards the events
        // ExoMedia callers expect; every mListenerMux call here needs setListenerMux to have been
        // called first.
        switch (event.type) {

            case MediaPlayer.Event.MediaChanged:
                Log.d(TAG, "on Player Event: MediaChanged "  );
                break;

            case MediaPlayer.Event.Opening:
                Log.d(TAG, "on Player Event: Opening "  );
                // A new opening resets the prepared flag and buffering so the next Playing or Vout
                // sends onPrepared again.
                mIsOnPreparedEventSent = false;
                mBufferingPercent = 0;
                break;

            case MediaPlayer.Event.Buffering:
                Log.d(TAG, "on Player Event: Buffering "  );
                // The fractional buffering value is rounded to a whole percent, stored for
                // getBufferedPercent and forwarded.
                mBufferingPercent = Math.round(event.getBuffering());
                mListenerMux.onBufferingUpdate(mBufferingPercent);
                break;

            case MediaPlayer.Event.Playing:
                Log.d(TAG, "on Player Event: SEEK_TRACK Playing "  );
                // The first of Playing or Vout after an opening reports preparation; later
                // occurrences are ignored until the flag is reset.
                if(!mIsOnPreparedEventSent) {
                    mListenerMux.onPrepared(null);
                    mIsOnPreparedEventSent = true;
                }
                break;

            case MediaPlayer.Event.Paused:
                Log.d(TAG, "on Player Event: Paused "  );
                break;

            case MediaPlayer.Event.Stopped:
                Log.d(TAG, "on Player Event: Stopped "  );
                mIsOnPreparedEventSent = false;
                mBufferingPercent = 0;
                break;

            case MediaPlayer.Event.EndReached:
                Log.d(TAG, "on Player Event: EndReached "  );
                mIsOnPreparedEventSent = false;
                mBufferingPercent = 0;
                // Completion clears the state before notifying, so restarting the same media can
                // report onPrepared again.
                mListenerMux.onCompletion(null);
                break;

            case MediaPlayer.Event.EncounteredError:
                Log.d(TAG, "on Player Event: EncounteredError "  );
                mIsOnPreparedEventSent = false;
                mBufferingPercent = 0;
                // Errors reach the mux with no exception object attached.
                mListenerMux.onError(null, null);
                break;

            case MediaPlayer.Event.ESAdded:
                Log.d(TAG, "on Player Event: ESAdded "  );
                break;

            case MediaPlayer.Event.ESSelected:
                Log.d(TAG, "on Player Event: ESSelected "  );
                break;

            case MediaPlayer.Event.ESDeleted:
                Log.d(TAG, "on Player Event: ESDeleted "  );
                break;

            case MediaPlayer.Event.SeekableChanged:
                Log.d(TAG, "on Player Event: SeekableChanged "  );
                break;

            case MediaPlayer.Event.PausableChanged:
                Log.d(TAG, "on Player Event: PausableChanged "  );
                break;

            // frequent progress events are not logged
            case MediaPlayer.Event.TimeChanged:
            case MediaPlayer.Event.LengthChanged:
                break;

            case MediaPlayer.Event.PositionChanged:
                // Every position update is forwarded as a seek completion, not only those that
                // follow a seek call.
                mListenerMux.onSeekComplete();
                break;

            case MediaPlayer.Event.Vout:
                Log.d(TAG, "on Player Event: SEEK_TRACK Video OUT "  );
                if(!mIsOnPreparedEventSent) {
                    mListenerMux.onPrepared(null);
                    mIsOnPreparedEventSent = true;
                }
                break;

            default:
                Log.d(TAG, "on Player Event: " + event.type );
        }

    };

    /**
     * Media events are only logged; nothing here changes state or reaches the mux.
     */
    private Media.EventListener mMediaEventListener = event -> {
        switch (event.type) {

            case Media.Event.ParsedChanged:
                Log.d(TAG, "on Media Event: ParsedChanged: "  );
                break;

            case Media.Event.MetaChanged:
                Log.d(TAG, "on Media Event: MetaChanged: "  );
                break;

            case Media.Event.StateChanged:
                Log.d(TAG, "on Media Event: StateChanged: "  );
                break;

            case Media.Event.DurationChanged:
                break;

            default:
                Log.d(TAG, "on Media Event: "  + " event: " + event.type );
        }
    };


    /**
     * This message handler class will process a messages that are sent to it.
     */
    private static class MessageHandler extends Handler {

        /**
         * Being a static nested class, the handler keeps only the player and no reference to the
         * enclosing view.
         */
        private MediaPlayer mMediaPlayer;

        public MessageHandler(MediaPlayer mediaPlayer) {
            mMediaPlayer = mediaPlayer;
        }

        @Override
        public void handleMessage(Message message) {
            // Never leave any blocking operations inside of this method!
            // This method is called on main Thread.
            switch (message.what) {
                case MESSAGE_PLAYER_SEEK_TO_TIME:
                    MessagePlayerSeekToTime seekCommand = (MessagePlayerSeekToTime) message.obj;
                    // Absolute-time seek queued by setSeekToTimeMillis.
                    long targetTime = seekCommand.getTargetTimeMillis();
                    Log.d(TAG, "seekTo: SEEK_TRACK time " + targetTime);
                    mMediaPlayer.setTime(targetTime);
                    break;
                case MESSAGE_PLAYER_SEEK_TO_POSITION:
                    MessagePlayerSeekToPosition positionCommand = (MessagePlayerSeekToPosition) message.obj;
                    // Fractional seek from 0 to 1 queued by setSeekToPosition, applied with
                    // setPosition.
                    float position = positionCommand.getTargetPosition();
                    Log.d(TAG, "seekTo: SEEK_TRACK position " + position + "/ time " + Math.round(mMediaPlayer.getLength() / position));
                    mMediaPlayer.setPosition(position);
                    break;
            }
        }

    }

    /**
     * This class wraps a seek to time position command on mMediaPlayer
     */
    private class MessagePlayerSeekToTime {
        /**
         * Delay before the queued seek runs; a newer request within it replaces the pending one.
         */
        public static final long DELAY_MILLIS = 500;
        final long targetTimeMillis;

        public MessagePlayerSeekToTime(long targetTimeMillis) {
            this.targetTimeMillis = targetTimeMillis;
        }

        public long getTargetTimeMillis() {
            return this.targetTimeMillis;
        }
    }

    /**
     * This class wraps a seek to position command on mMediaPlayer
     */
    private class MessagePlayerSeekToPosition {
        public static final long DELAY_MILLIS = 500;
        final float targetPosition;

        public MessagePlayerSeekToPosition(float targetPosition) {
            this.targetPosition = targetPosition;
        }

        public float getTargetPosition() {
            return this.targetPosition;
        }
    }

    /**
     * Schedules a command to Seek to a specific time
     * @param timeMillis the number of milliseconds to seek to
     */
    private void setSeekToTimeMillis(long timeMillis) {
        // Removing the pending time message first means a rapid series of calls results in a
        // single seek to the last time.
        mMessageHandler.removeMessages(MESSAGE_PLAYER_SEEK_TO_TIME);
        Message seekMessage = mMessageHandler.obtainMessage(MESSAGE_PLAYER_SEEK_TO_TIME,
                new MessagePlayerSeekToTime(timeMillis));
        mMessageHandler.sendMessageDelayed(seekMessage, MessagePlayerSeekToTime.DELAY_MILLIS);
    }

    /**
     * Schedules a command to Seek to a specific position
     * @param position the target playback position
     */
    private void setSeekToPosition(float position) {
        // Only pending position messages are removed, so a queued time seek still runs alongside a
        // new position seek.
        mMessageHandler.removeMessages(MESSAGE_PLAYER_SEEK_TO_POSITION);
        Message seekMessage = mMessageHandler.obtainMessage(MESSAGE_PLAYER_SEEK_TO_POSITION,
                new MessagePlayerSeekToPosition(position));
        mMessageHandler.sendMessageDelayed(seekMessage, MessagePlayerSeekToPosition.DELAY_MILLIS);
    }

}
