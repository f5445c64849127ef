/*
 * Wraps one player implementation inside an ExoMedia VideoView and passes playback calls on to it;
 * a build-time constant picks the implementation in the constructor. The listener setters fill a
 * ListenerMux, and the implementation receives that mux once in the constructor, so its callbacks
 * reach whoever registered through this view. The position reported is the implementation's
 * position plus an offset kept here. The duration reported is an outside value once one of zero or
 * more has been set. The implementation is released when the view leaves its window, unless that
 * has been turned off.
 */
package org.garrivel.android.tvlab.framework.video.exomedia;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.api.VideoViewApi;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Map;

import org.garrivel.android.tvlab.BuildConfig;
import org.garrivel.android.tvlab.framework.video.legacy.LegacyVideoViewExoMediaImpl;
import org.garrivel.android.tvlab.framework.video.mediacodec.MediaCodecVideoViewExoMediaImpl;

/**
 * The app's video view: plays through the player implementation chosen by
 * BuildConfig.MEDIA_PLAYER, reports a position shifted by an offset (for streams that restart at
 * a seek point) and may report a duration set from outside (a programme's length).
 */
public class VideoViewExtended extends VideoView {

    /**
     * Chosen once in the constructor and never replaced; it is also added as a child view filling
     * this one.
     */
    private final VideoViewApi videoViewImpl;
    private final ListenerMux listenerMux = new ListenerMux();
    private Uri videoUri;
    /**
     * Milliseconds added to every position that getCurrentPosition reports; seekTo passes its
     * argument on unchanged, without subtracting this.
     */
    private long positionOffset;
    /**
     * -1 means no override; getDuration uses any value of zero or more in place of the
     * implementation's duration.
     */
    private long overriddenDuration = -1;
    /**
     * Read in onDetachedFromWindow; it defaults to true, so the player is freed together with the
     * view.
     */
    private boolean releaseOnDetachFromWindow = true;

    public VideoViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        // "VLC" and "MEDIA_CODEC" select those two implementations, and any other value falls to
        // the legacy one. Example: a MEDIA_PLAYER of "EXO" gives LegacyVideoViewExoMediaImpl.
        switch (BuildConfig.MEDIA_PLAYER) {
            case "VLC":
                videoViewImpl = new VlcVideoViewImpl(context);
                break;
            case "MEDIA_CODEC":
                videoViewImpl = new MediaCodecVideoViewExoMediaImpl(context);
                break;
            default:
                videoViewImpl = new LegacyVideoViewExoMediaImpl(context);
        }
        // The cast relies on each implementation also being a View; MATCH_PARENT on both axes lets
        // the video take all of this view's space.
        addView((View) videoViewImpl, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Handing over the mux here lets callbacks raised by the implementation reach listeners
        // set through the setters below, including ones set later.
        videoViewImpl.setListenerMux(listenerMux);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        listenerMux.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        listenerMux.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        listenerMux.setOnErrorListener(listener);
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        listenerMux.setOnSeekCompletionListener(listener);
    }

    public void setOnVideoSizedChangedListener(OnVideoSizeChangedListener listener) {
        listenerMux.setOnVideoSizeChangedListener(listener);
    }

    public void setScaleType(ScaleType scaleType) {
        videoViewImpl.setScaleType(scaleType);
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        videoViewImpl.setMeasureBasedOnAspectRatioEnabled(enabled);
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetach) {
        releaseOnDetachFromWindow = releaseOnDetach;
    }

    /** Links the controls, which the caller has already placed in its layout. */
    public void setControls(VideoControls controls, boolean... keepPlacement) {
        // Hands the controls to VideoView's own single-argument setControls; keepPlacement is not
        // read.
        setControls(controls);
    }

    public void setVideoURI(Uri uri) {
        // Kept here only so getVideoUri can return it; the implementation gets the same Uri to
        // load.
        videoUri = uri;
        videoViewImpl.setVideoUri(uri);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /** Stops playback and forgets the video and the offset; an overridden duration stays. */
    public void reset() {
        // The offset is cleared after stopping, so positions of the next video start unshifted.
        videoViewImpl.stopPlayback(true);
        videoUri = null;
        positionOffset = 0;
    }

    public void release() {
        videoViewImpl.release();
    }

    @Override
    public void start() {
        videoViewImpl.start();
    }

    @Override
    public void pause() {
        videoViewImpl.pause();
    }

    @Override
    public boolean isPlaying() {
        return videoViewImpl.isPlaying();
    }

    @Override
    public void seekTo(long milliSeconds) {
        videoViewImpl.seekTo(milliSeconds);
    }

    @Override
    public long getCurrentPosition() {
        // Example: the implementation at 5000 ms with an offset of 60000 ms reports 65000 ms.
        return videoViewImpl.getCurrentPosition() + positionOffset;
    }

    public long getPositionOffset() {
        return positionOffset;
    }

    public void setPositionOffset(long positionOffset) {
        this.positionOffset = positionOffset;
    }

    public void overrideDuration(long duration) {
        overriddenDuration = duration;
    }

    @Override
    public long getDuration() {
        // Example: after overrideDuration(1800000) this returns 1800000 whatever the stream says;
        // at the initial -1 the implementation's duration is returned.
        return overriddenDuration >= 0 ? overriddenDuration : videoViewImpl.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return videoViewImpl.getBufferedPercent();
    }

    public boolean isMediaSeekable() {
        // Any answer other than TRUE, null included, counts as not seekable.
        return Boolean.TRUE.equals(videoViewImpl.isMediaSeekable());
    }

    public boolean trackSelectionAvailable() {
        return videoViewImpl.trackSelectionAvailable();
    }

    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return videoViewImpl.getAvailableTracks();
    }

    public void setTrack(ExoMedia.RendererType type, int trackIndex) {
        videoViewImpl.setTrack(type, trackIndex);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass runs first; the player is then released unless
        // setReleaseOnDetachFromWindow(false) was called.
        super.onDetachedFromWindow();
        if (releaseOnDetachFromWindow) {
            videoViewImpl.release();
        }
    }
}
