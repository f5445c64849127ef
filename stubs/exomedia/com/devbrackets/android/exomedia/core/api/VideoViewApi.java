package com.devbrackets.android.exomedia.core.api;

import android.net.Uri;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.exoplayer.WindowInfo;
import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;

import java.util.Map;

/**
 * Stand-in for ExoMedia 4.x's VideoViewApi: exactly the methods the app's players implement.
 * A player reports its events to the ListenerMux it is given, which must be set before
 * setVideoUri.
 */
public interface VideoViewApi {
    void setVideoUri(Uri uri);

    void setVideoUri(Uri uri, MediaSource mediaSource);

    void setVideoAndSubtitlesUri(Uri videoUri, Uri subtitlesUri);

    boolean setVolume(float volume);

    float getVolume();

    void seekTo(long milliSeconds);

    /** Boxed: players that cannot tell return null. */
    Boolean isMediaSeekable();

    boolean isPlaying();

    void start();

    void pause();

    void stopPlayback(boolean clearSurface);

    boolean restart();

    void suspend();

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercent();

    boolean setPlaybackSpeed(float speed);

    float getPlaybackSpeed();

    WindowInfo getWindowInfo();

    boolean trackSelectionAvailable();

    void setRepeatMode(int repeatMode);

    int getSelectedTrackIndex(ExoMedia.RendererType type, int groupIndex);

    void setTrack(ExoMedia.RendererType type, int trackIndex);

    void setTrack(ExoMedia.RendererType type, int groupIndex, int trackIndex);

    void clearSelectedTracks(ExoMedia.RendererType type);

    Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks();

    boolean isRendererEnabled(ExoMedia.RendererType type);

    void setRendererEnabled(ExoMedia.RendererType type, boolean enabled);

    void setListenerMux(ListenerMux listenerMux);

    void setCaptionListener(CaptionListener listener);

    void setDrmCallback(MediaDrmCallback drmCallback);

    void customizeHlsPlaylistParserFactory(HlsPlaylistParserFactory parserFactory);

    void setVideoRotation(int degrees, boolean applyAsTextureViewRotation);

    void setMeasureBasedOnAspectRatioEnabled(boolean enabled);

    void enableHealthMonitor(boolean enabled);

    void setScaleType(ScaleType scaleType);

    ScaleType getScaleType();

    void onVideoSizeChanged(int width, int height, float unappliedRotationDegrees);
}
