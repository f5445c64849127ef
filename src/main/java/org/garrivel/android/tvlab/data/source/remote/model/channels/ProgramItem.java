/*
 * Wraps a raw Epg program, deriving its start and end Dates lazily from second values, and adds an
 * availability flag that callers set.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import java.util.Date;

import org.garrivel.android.tvlab.data.source.remote.model.epg.Epg;

public class ProgramItem {

    private Epg mRawProgram;
    private Date mTime;
    private Date mEndTime;

    private boolean isAvailable;

    /**
     * The raw program stays null and has no setter, so every getter on such an instance throws.
     */
    public ProgramItem() {
    }

    public ProgramItem(Epg rawProgram) {
        mRawProgram = rawProgram;
    }

    /**
     * getTime and getStartTime share the mTime cache, so a call to either one fills it for the
     * other.
     */
    public Date getTime() {
        if (mTime == null) {
            // The 1000L literal makes the product a long, so 1,700,000,000 seconds becomes
            // 1,700,000,000,000 ms without int overflow.
            mTime = new Date(mRawProgram.getUtStart() * 1000L);
        }
        return mTime;
    }

    public Date getStartTime() {
        if (mTime == null) {
            mTime = new Date(mRawProgram.getUtStart() * 1000L);
        }
        return mTime;
    }

    public Date getEndTime() {
        if (mEndTime == null) {
            mEndTime = new Date(mRawProgram.getUtEnd() * 1000L);
        }
        return mEndTime;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public String getName() {
        return mRawProgram.getProgname();
    }

    public Epg getRawProgram() {
        return mRawProgram;
    }
}
