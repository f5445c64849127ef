/*
 * Adapts the platform MediaPlayer to ExoMedia's VideoViewApi, so a legacy player can sit behind
 * the same video view. init creates the player and registers this view as the surface callback.
 * surfaceCreated attaches listeners that forward prepare, error, size and seek events to the
 * ListenerMux, and surfaceDestroyed releases the player and marks the state END. setVideoUri
 * replaces a released player, resets it, binds the surface and data source, then prepares
 * asynchronously, while transport calls go straight to the player. setListenerMux must be called
 * before any listener fires, because the forwarding callbacks dereference the mux.
 */
package org.garrivel.android.tvlab.framework.video.legacy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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

import java.util.Map;

public class LegacyVideoViewExoMediaImpl extends SurfaceView implements SurfaceHolder.Callback, VideoViewApi {
    private final static String TAG = LegacyVideoViewExoMediaImpl.class.getSimpleName();

    private ListenerMux mListenerMux;
    protected MediaPlayer mPlayer;
    /**
     * Last known player phase, set by the transport and surface methods. Only setVideoUri reads
     * it: to decide whether a released player must be replaced, and to label its reset log
     * message.
     */
    private LegacyPlayerState mState = LegacyPlayerState.INITIAL;


    public LegacyVideoViewExoMediaImpl(Context context) {
        super(context);
        init();
    }

    public LegacyVideoViewExoMediaImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LegacyVideoViewExoMediaImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. The screen is kept on and the view takes focus. A player
     * is created at once, so calls like setVolume have an instance before any URI is set;
     * listeners are attached later.
     */
    protected void init() {
        super.setKeepScreenOn(true);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mPlayer = new MediaPlayer();
    }

    /**
     * Setup the listeners
     */
    private void setListeners() {
        // MediaPlayer holds one listener of each kind, so calling setListeners from both
        // surfaceCreated and setVideoUri replaces them rather than stacking them. On prepare, the
        // surface buffer is fixed to the video's width and height. The mux receives null because
        // there is no ExoPlayer instance.
        mPlayer.setOnPreparedListener(player -> {
            invalidate();
            getHolder().setFixedSize(player.getVideoWidth(), player.getVideoHeight());
            mListenerMux.onPrepared(null);
        });

        // Returning true tells MediaPlayer the error is handled, and for the two swallowed codes
        // the state field is left as it was. Any other code is reported to the mux with no
        // exception and moves the state to ERROR.
        mPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
            // Errors -22 and -38 are swallowed and not reported
            if (what == -22 || what == -38) {
                return true;
            } else {
                mListenerMux.onError(null, null);
                mState = LegacyPlayerState.ERROR;
                return false;
            }
        });
        
        // Size changes are forwarded with fixed trailing arguments 0 and 1 rather than values read
        // from the player.
        mPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> mListenerMux.onVideoSizeChanged(width, height, 0, 1));
        mPlayer.setOnSeekCompleteListener(mediaPlayer -> mListenerMux.onSeekComplete());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
        setListeners();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player's lifetime follows the surface, not release(), which only logs. The released
        // instance stays in mPlayer until setVideoUri sees END and builds a new one.
        Log.d(TAG, "surfaceDestroyed: Media Player RELEASED");
        mPlayer.release();
        mState = LegacyPlayerState.END;

    }

    @Override
    public void setVideoUri(Uri uri) {
        // A null uri is ignored and leaves both the player and the state unchanged.
        if(uri == null)
            return;

        // Listeners are attached after a possible new MediaPlayer is created, so a player created
        // on this call gets them too.
        if(mState == LegacyPlayerState.END) {
            mPlayer = new MediaPlayer();
        }
        setListeners();
        // reset returns the player to idle, so setDataSource is legal whatever state the previous
        // video left it in. On failure the exception goes to the mux, is logged with the current
        // state name, and the method ends before a data source is set.
        try {
            mPlayer.reset();
        }catch (Exception e){
            mListenerMux.onError(null, e);
            Log.w(TAG, "setVideoUri: reset @" + mState.name(), e);
            mState = LegacyPlayerState.ERROR;
            return;
        }

        // The display is bound before prepareAsync so the video has a surface to render to. Either
        // failure ends the method in ERROR without preparing.
        try {
            mPlayer.setDisplay(getHolder());
            mPlayer.setDataSource(uri.toString());
        }catch (Exception e){
            mListenerMux.onError(null, e);
            Log.w(TAG, "setVideoUri: setDisplay & setDataSource" , e);
            mState = LegacyPlayerState.ERROR;
            return;
        }
        // The state stays PREPARING until start is called, because the prepared listener notifies
        // the mux but does not change this field.
        mState = LegacyPlayerState.PREPARING;
        mPlayer.prepareAsync();
    }

    @Override
    public void setVideoAndSubtitlesUri(Uri videoUri, Uri subtitleUri) {
    }

    @Override
    public void setVideoUri(Uri uri, MediaSource mediaSource) {
        setVideoUri(uri);
    }

    @Override
    public boolean setVolume(float volume) {
        // The same value is applied to the left and right channels, and success is always
        // reported.
        mPlayer.setVolume(volume,volume);
        return true;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void seekTo(long timeMs) {
        // timeMs is narrowed to int milliseconds, so values past Integer.MAX_VALUE wrap; for
        // example 3000000000 becomes -1294967296. Exceptions, such as seeking before preparation,
        // are only logged.
        try {
            mPlayer.seekTo((int) timeMs);
        }catch (Exception e){
            Log.w(TAG, "seekTo: ", e);
        }

    }

    @Override
    public boolean isPlaying() {
        // Any exception from the player reads as not playing.
        try {
            return mPlayer.isPlaying();
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public void start() {
        mPlayer.start();
        mState = LegacyPlayerState.STARTED;
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stopPlayback(boolean clearSurface) {
        // clearSurface is ignored. A stopped MediaPlayer must be prepared again before it can
        // start.
        mPlayer.stop();
        mState = LegacyPlayerState.STOPPED;
    }

    @Override
    public boolean restart() {
        // Any player that is not playing, including a paused one, is moved to the start and started.
        if(!mPlayer.isPlaying()) {
            mPlayer.seekTo(0);
            mPlayer.start();
        }else{
            mPlayer.start();
        }
        mState = LegacyPlayerState.STARTED;
        return true;
    }

    @Override
    public void suspend() {
        // Unlike pause, suspend also records PAUSED in the state field.
        mPlayer.pause();
        mState = LegacyPlayerState.PAUSED;
    }

    @Override
    public void release() {
        // Releasing happens only in surfaceDestroyed.
        Log.d(TAG, "release: IGNORED");
    }

    @Override
    public boolean trackSelectionAvailable() {
        return false;
    }

    @Override
    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return null;
    }

    @Override
    public void clearSelectedTracks(ExoMedia.RendererType rendererType) {

    }

    @Override
    public void setTrack(ExoMedia.RendererType rendererType, int trackIndex, int groupIndex) {

    }

    @Override
    public void setTrack(ExoMedia.RendererType rendererType, int trackIndex) {

    }

    @Override
    public int getSelectedTrackIndex(ExoMedia.RendererType rendererType, int trackIndex) {
        return 0;
    }

    @Override
    public boolean isRendererEnabled(ExoMedia.RendererType rendererType) {
        return false;
    }

    @Override
    public void setRendererEnabled(ExoMedia.RendererType rendererType, boolean enabled) {

    }

    @Override
    public long getDuration() {
        // getDuration and getCurrentPosition turn any player exception, such as a call before
        // preparation, into 0 milliseconds.
        try {
            return mPlayer.getDuration();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mPlayer.getCurrentPosition();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public int getBufferedPercent() {
        return 0;
    }

    @Override
    public float getPlaybackSpeed() {
        return 0;
    }

    @Override
    public boolean setPlaybackSpeed(float speed) {
        return false;
    }

    @Override
    public void setMeasureBasedOnAspectRatioEnabled(boolean measureBasedOnAspectRatioEnabled) {
    }

    @Override
    public ScaleType getScaleType() {
        return null;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    @Override
    public void setListenerMux(ListenerMux listenerMux) {
        mListenerMux = listenerMux;
    }

    @Override
    public WindowInfo getWindowInfo() {
        return null;
    }

    @Override
    public void setRepeatMode(int repeatMode) {

    }

    @Override
    public Boolean isMediaSeekable() {
        return null;
    }

    @Override
    public void customizeHlsPlaylistParserFactory(HlsPlaylistParserFactory hlsPlaylistParserFactory) {

    }

    @Override
    public void setCaptionListener(CaptionListener captionListener) {

    }

    @Override
    public void setDrmCallback(MediaDrmCallback drmCallback) {

    }

    @Override
    public void setVideoRotation(int degrees, boolean applyToAspectRatio) {

    }

    @Override
    public void enableHealthMonitor(boolean enable) {

    }
}
