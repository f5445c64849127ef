/*
 * Adapts a MediaCodecController to ExoMedia's VideoViewApi, so a codec-based player can sit behind
 * the same video view. init creates the controller and initializes it with the view's context.
 * surfaceCreated hands the controller the surface holder and registers a listener that forwards
 * prepared, error and completion events to the ListenerMux; surfaceDestroyed stops the controller.
 * setVideoUri sets the data source and prepares, start, pause and stopPlayback forward directly,
 * and most other members return fixed values. setListenerMux must be called before controller
 * events arrive, because the listener dereferences the mux.
 */
package org.garrivel.android.tvlab.framework.video.mediacodec;

import android.content.Context;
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
import com.zalsalin.ddpexample.IPlayerController;
import com.zalsalin.ddpexample.MediaCodecController;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;

import java.util.Map;

public class MediaCodecVideoViewExoMediaImpl extends SurfaceView implements SurfaceHolder.Callback, VideoViewApi {
    private final static String TAG = MediaCodecVideoViewExoMediaImpl.class.getSimpleName();

    private ListenerMux mListenerMux;
    private MediaCodecController mMediaCodecController;

    public MediaCodecVideoViewExoMediaImpl(Context context) {
        super(context);
        init();
    }

    public MediaCodecVideoViewExoMediaImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaCodecVideoViewExoMediaImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. The controller is built here, before any surface exists,
     * and the display is attached later in surfaceCreated.
     */
    protected void init() {
        super.setKeepScreenOn(true);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        mMediaCodecController = new MediaCodecController();
        mMediaCodecController.init(getContext());
    }

    /**
     * Setup the listeners
     */
    private void setListeners() {
        // Controller errors reach the mux with no exception, and their what and extra codes are
        // dropped. Prepared and completion events pass null because there is no ExoPlayer
        // instance.
        mMediaCodecController.setEventListener(new IPlayerController.IPlayerEventListener() {
            @Override
            public void onPrepared() {
                invalidate();
                mListenerMux.onPrepared(null);
            }

            @Override
            public void onError(int what, int extra) {
                mListenerMux.onError(null, null);
            }

            @Override
            public void onCompletion() {
                mListenerMux.onCompletion(null);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
        // The display is handed over before the listener is registered. Both steps run on every
        // surface creation, so a recreated surface is bound to the same controller again.
        mMediaCodecController.setDisplay(getHolder());
        setListeners();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed: Media Codec Controller STOPPED");
        // The controller is only stopped, not released. The same instance is reused when a later
        // surface is created.
        mMediaCodecController.stop();
    }

    @Override
    public void setVideoUri(Uri uri) {
        // uri must not be null, because uri.toString() would throw NullPointerException. prepare
        // runs right after the data source is set, and any exception from the controller
        // propagates to the caller.
        mMediaCodecController.setDataSource(uri.toString());

        mMediaCodecController.prepare();

    }

    @Override
    public void setVideoAndSubtitlesUri(Uri videoUri, Uri subtitleUri) {
        // subtitleUri is ignored; only the video URI is played.
        setVideoUri(videoUri);
    }

    @Override
    public void setVideoUri(Uri uri, MediaSource mediaSource) {
        setVideoUri(uri);
    }

    @Override
    public boolean setVolume(float volume) {
        // Volume, seeking and play state are not passed to the controller: setVolume reports
        // failure, seekTo does nothing, and isPlaying always returns false.
        return false;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void seekTo(long timeMs) {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void start() {
        mMediaCodecController.start();
    }

    @Override
    public void pause() {
        mMediaCodecController.pause();
    }

    @Override
    public void stopPlayback(boolean clearSurface) {
        mMediaCodecController.stop();
    }

    @Override
    public boolean restart() {
        // Returns false without calling the controller, which tells callers no restart was
        // performed.
        return false;
    }

    @Override
    public void suspend() {
    }

    @Override
    public void release() {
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

    // Fixed duration of one hour
    @Override
    public long getDuration() {
        // 1*60*60*1000 is 3600000 milliseconds, reported whatever media is loaded. Because
        // getCurrentPosition returns 0, progress always reads as the start of that hour.
        return 1*60*60*1000;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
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
        // This must be set before the surface is created and events fire, since the listener
        // forwards to this field without a null check.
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
