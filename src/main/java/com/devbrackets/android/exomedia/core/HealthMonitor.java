/*
 * Callback contract for playback health data: bandwidth samples with bytes and a bitrate estimate,
 * dropped frame counts, decoder initialisation, input format changes, buffering percentage, the
 * recognised stream format, and state reports carrying decoder counters.
 */
package com.devbrackets.android.exomedia.core;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface HealthMonitor {
    void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);

    void onDroppedFrames(int droppedFrameCount, long elapsedMs);

    void onVideoDecoderInitialized(String decoderName);

    void onVideoInputFormatChanged(Format format);

    void onBufferingUpdate(int percent);

    void onStreamFormatRecognized(String streamFormat);

    void onPlaybackStateChangeReport(String report, DecoderCounters... decoderCounters);
}
