/*
 * Holds one history entry, a channel id, a program id and a position in seconds, and converts it
 * to and from the form channel,program,seconds, for example 12,345,95.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.text.TextUtils;
import android.util.Log;

public class TvPlaybackHistoryItem {
    private static final String TAG = TvPlaybackHistoryItem.class.getSimpleName();

    public TvPlaybackHistoryItem(Long channelId, Long programId, long playbackPosition) {
        mChannelId = channelId;
        mProgramId = programId;
        // Negative positions are clamped to zero, so -5 becomes 0.
        mPlaybackPosition =  (playbackPosition > 0 ? playbackPosition : 0);
    }
    public TvPlaybackHistoryItem(TvGuideChannel channel, TvGuideProgram program, long playbackPosition) {
        // With no channel every field keeps its default, null ids and zero position; a missing
        // program is stored as id 0, and the position is not clamped.
        if (channel == null) return;
        mChannelId = channel.getId();
        mProgramId = program != null ? program.getId() : Long.valueOf(0L);
        mPlaybackPosition =  playbackPosition;
    }

    public String toCsv() {
        return String.format("%s,%s,%d", mChannelId, mProgramId, mPlaybackPosition);
    }

    public static TvPlaybackHistoryItem fromCsv(String csv) {
        // Empty text, a field count other than three, or a non-numeric field gives null; the
        // position is parsed as an int.
        if (TextUtils.isEmpty(csv)) return null;

        final String[] fields = TextUtils.split(csv, ",");
        if (fields.length != 3) return null;

        try {
            return new TvPlaybackHistoryItem(
                    Long.parseLong(fields[0]),
                    Long.parseLong(fields[1]),
                    Integer.parseInt(fields[2]));
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse TvPlaybackHistoryItem!");
        }
        return null;
    }

    public Long mChannelId;
    public Long mProgramId;
    public long mPlaybackPosition;
}
