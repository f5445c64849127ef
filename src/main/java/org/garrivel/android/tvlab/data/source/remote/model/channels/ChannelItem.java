/*
 * A UI wrapper around a raw Channel that adds selection, favourite and position state. It converts
 * the program start and end lazily from the raw strings, read as epoch seconds, into Dates.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import java.io.Serializable;
import java.util.Date;

public class ChannelItem implements Serializable {

    private Channel mRawChannel;
    private Date mEpgStart;
    private Date mEpgEnd;

    private boolean mIsFavourite;
    private boolean mIsSelected;

    private int position;

    /**
     * This leaves the raw channel null, so the name, logo and date getters throw until
     * setRawChannel is called.
     */
    public ChannelItem() {
    }

    public ChannelItem(Channel rawChannel) {
        mRawChannel = rawChannel;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public Date getEpgStart() {
        // The first call parses and caches the value: "1700" becomes a Date 1,700,000 ms after the
        // epoch. A null or non-numeric raw value throws NumberFormatException on every call,
        // because nothing is cached in that case.
        if (mEpgStart == null) {
            mEpgStart = new Date(Long.parseLong(mRawChannel.getEpgStart()) * 1000);
        }
        return mEpgStart;
    }
    
    /**
     * A Date set here replaces the parsed value. Setting null makes the next getEpgStart parse the
     * raw value again.
     */
    public void setEpgStart(Date epgStart) {
        this.mEpgStart = epgStart;
    }
    
    public Date getEpgEnd() {
        if (mEpgEnd == null) {
            mEpgEnd = new Date(Long.parseLong(mRawChannel.getEpgEnd()) * 1000);
        }
        return mEpgEnd;
    }
    
    public void setEpgEnd(Date epgEnd) {
        this.mEpgEnd = epgEnd;
    }

    public String getName() {
        return mRawChannel.getName();
    }

    public String getEpgName() {
        return mRawChannel.getEpgProgname();
    }

    public String getLogo() { return mRawChannel.getLogoBig(); }

    public Channel getRawChannel() {
        return mRawChannel;
    }
    
    /**
     * Replacing the raw channel does not clear the cached dates, so the date getters keep
     * returning the earlier channel's times.
     */
    public void setRawChannel(Channel rawChannel) {
        this.mRawChannel = rawChannel;
    }

    public boolean isFavourite() {
        return mIsFavourite;
    }
    
    public void setFavourite(boolean isFavourite) {
        mIsFavourite = isFavourite;
    }
    
    public int getPosition() {
        return position;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
}
