/*
 * Keeps a two-slot playback history, a current item and a previous item, as CSV strings from
 * TvPlaybackHistoryItem in a private SharedPreferences file named after the playback fragment's
 * tag. Every write takes the channel and program from the shared TvGuideContext at call time, and
 * turns the caller's millisecond position into whole seconds. record moves the current item to the
 * previous slot when the channel or program changed, update overwrites only the current slot,
 * swapCurrentWithPrevious exchanges the slots, and getItem reads the current slot back.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.garrivel.android.tvlab.tv.guide.playback.TvPlaybackFragment;

public class TvPlaybackHistory {

    // Keys for shared preferences to store history items.
    public static final String
            STORE_KEY_PREVIOUS_HISTORY_ITEM = "PREVIOUS_HISTORY_ITEM",
            STORE_KEY_CURRENT_HISTORY_ITEM = "CURRENT_HISTORY_ITEM";

    Context mContext;
    TvGuideContext mTvGuideContext;

    public TvPlaybackHistory(Context context, TvGuideContext tvGuideContext) {
        mContext = context;
        mTvGuideContext = tvGuideContext;
    }

    /**
     * Takes the position in milliseconds. With no stored current item it only writes a new one.
     * With a stored item for the same channel and program it rewrites that item. Otherwise the
     * stored current CSV moves to the previous slot and a new current item is written, both in one
     * commit.
     */
    public void record(long playbackPosition) {
        SharedPreferences sp = mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();

        TvGuideChannel currentChannel = mTvGuideContext.getCurrentChannel();
        TvGuideProgram currentProgram = mTvGuideContext.getCurrentProgram();

        String currentHistoryItemCsv = sp.getString(STORE_KEY_CURRENT_HISTORY_ITEM, null);
        if (currentHistoryItemCsv != null) {
            TvPlaybackHistoryItem currentHistoryItem = TvPlaybackHistoryItem.fromCsv(currentHistoryItemCsv);
            boolean needNewHistoryItem = false;
            final boolean same;
            // Same means the stored item parsed, its channel id equals the context's, and both
            // sides have equal program ids; an unparsable stored item or a missing program counts
            // as different.
            same = currentHistoryItem != null && currentHistoryItem.mChannelId.equals(currentChannel.getId())
                    && currentProgram != null
                    && currentHistoryItem.mProgramId != null
                    && currentHistoryItem.mProgramId.equals(currentProgram.getId());

            if (same) {
                needNewHistoryItem = true;
                // Example: a stored 95 s with 0 passed in becomes 95,000 ms here and is written
                // back as 95.
                if (playbackPosition == 0 && currentHistoryItem.mPlaybackPosition > 0) {
                    // Keep the stored playback position when no new one is given.
                    playbackPosition = currentHistoryItem.mPlaybackPosition * 1000;
                }
            }
            if (needNewHistoryItem) {
                // Same channel and program: only the current history item is rewritten.
                TvPlaybackHistoryItem newHistoryItem = new TvPlaybackHistoryItem(
                        currentChannel, currentProgram, playbackPosition / 1000);
                Log.d(TvPlaybackFragment.TAG, "recordPlaybackHistory, current item update: " + newHistoryItem.toCsv());
                spEditor.putString(STORE_KEY_CURRENT_HISTORY_ITEM, newHistoryItem.toCsv());
                spEditor.commit();
                return;
            }
            // Save old item to history.
            Log.d(TvPlaybackFragment.TAG, "recordPlaybackHistory, new PREVIOUS item: " + currentHistoryItemCsv);
            // The stored text is copied as it is, so even a CSV that failed to parse lands in the
            // previous slot.
            spEditor.putString(STORE_KEY_PREVIOUS_HISTORY_ITEM, currentHistoryItemCsv);
        }
        // In all cases above current item needs to be updated!
        TvPlaybackHistoryItem newHistoryItem = new TvPlaybackHistoryItem(
                currentChannel, currentProgram, playbackPosition / 1000);
        Log.d(TvPlaybackFragment.TAG, "recordPlaybackHistory, new CURRENT item: " + newHistoryItem.toCsv());
        spEditor.putString(STORE_KEY_CURRENT_HISTORY_ITEM, newHistoryItem.toCsv());
        spEditor.commit();
    }

    /**
     * Returns null when no current item was stored or the stored text does not parse.
     */
    public TvPlaybackHistoryItem getItem() {
        SharedPreferences sp = mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);

        String currentHistoryItemCsv = sp.getString(STORE_KEY_CURRENT_HISTORY_ITEM, null);
        if (currentHistoryItemCsv == null) {
            return null;
        }
        return TvPlaybackHistoryItem.fromCsv(currentHistoryItemCsv);
    }

    /**
     * Overwrites the current slot with no same-item check, leaving the previous slot untouched.
     */
    public void update(long playbackPosition) {
        TvPlaybackHistoryItem newHistoryItem = new TvPlaybackHistoryItem(
                mTvGuideContext.getCurrentChannel(), mTvGuideContext.getCurrentProgram(), playbackPosition / 1000);
        SharedPreferences sp = mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);
        sp.edit().putString(STORE_KEY_CURRENT_HISTORY_ITEM, newHistoryItem.toCsv()).commit();

        Log.d(TvPlaybackFragment.TAG, "updateCurrentPlaybackHistoryItem, current history item update: " + newHistoryItem.toCsv());
    }

    /**
     * Position is an int of milliseconds. With no previous item nothing is written; otherwise the
     * previous item becomes current and the context's channel, program and position become the
     * previous item.
     */
    public void swapCurrentWithPrevious(int playbackPosition) {
        SharedPreferences sp = mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        String oldCurrentHistoryItemCsv = sp.getString(STORE_KEY_PREVIOUS_HISTORY_ITEM, null);
        if (oldCurrentHistoryItemCsv == null) {
            return;
        }

        // Convert current item to history and save old item as current.
        spEditor.putString(STORE_KEY_CURRENT_HISTORY_ITEM, oldCurrentHistoryItemCsv)
                .putString(STORE_KEY_PREVIOUS_HISTORY_ITEM,
                    new TvPlaybackHistoryItem(mTvGuideContext.getCurrentChannel(), mTvGuideContext.getCurrentProgram(),
                        playbackPosition / 1000).toCsv()
                ).commit();
    }
}
