/*
 * Keeps one channel entry of a TV playlist as the raw text values it was read with, plus its
 * position in the playlist. The constructor sets every field except the id and the three catch-up
 * values, and those fields are only read afterwards; the id and the catch-up values have setters,
 * so they can be filled after construction. Hours and days stay strings here, so converting them
 * and handling a missing or non-numeric value is left to whoever reads them.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

/**
 * Objectbox entity class for one #EXTINF entry of a TV playlist, as read.
 */
public class KMTvPlaylistEntry {
    private long id;
    /**
     * Position of the entry in its playlist, as passed to the constructor; nothing else here sets
     * it.
     */
    private long order;
    private String extId;
    private String name;
    private String groupTitle;
    private String channelName;
    private String channelLogoUrlString;
    private String liveStreamUrlString;
    private String archiveStorageHours;
    private String catchupType;
    private String catchupDays;
    private String parentCode;

    /**
     * The no-argument constructor leaves every field at null or 0.
     */
    public KMTvPlaylistEntry() {
    }

    public KMTvPlaylistEntry(long order, String extId, String name, String groupTitle,
                             String channelName, String channelLogoUrlString,
                             String liveStreamUrlString, String parentCode) {
        this.order = order;
        this.extId = extId;
        this.name = name;
        this.groupTitle = groupTitle;
        this.channelName = channelName;
        this.channelLogoUrlString = channelLogoUrlString;
        this.liveStreamUrlString = liveStreamUrlString;
        this.parentCode = parentCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrder() {
        return order;
    }

    public String getExtId() {
        return extId;
    }

    public String getName() {
        return name;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelLogoUrlString() {
        return channelLogoUrlString;
    }

    public String getLiveStreamUrlString() {
        return liveStreamUrlString;
    }

    public String getArchiveStorageHours() {
        return archiveStorageHours;
    }

    public void setArchiveStorageHours(String archiveStorageHours) {
        this.archiveStorageHours = archiveStorageHours;
    }

    public String getCatchupType() {
        return catchupType;
    }

    public void setCatchupType(String catchupType) {
        this.catchupType = catchupType;
    }

    public String getCatchupDays() {
        return catchupDays;
    }

    public void setCatchupDays(String catchupDays) {
        this.catchupDays = catchupDays;
    }

    public String getParentCode() {
        return parentCode;
    }
}
