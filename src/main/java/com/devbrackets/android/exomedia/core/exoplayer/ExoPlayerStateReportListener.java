/*
 * Callbacks for a recognised stream format and a text state report with optional decoder counters.
 */
package com.devbrackets.android.exomedia.core.exoplayer;

import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface ExoPlayerStateReportListener {
    void onStreamFormatRecognized(String streamFormat);

    void onPlaybackStateChangeReport(String report, DecoderCounters... decoderCounters);
}
