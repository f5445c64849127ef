/*
 * Keeps one film entry of a VOD playlist as the raw text values it was read with. The constructor
 * sets every field except the id, and those fields are only read afterwards; the id alone has a
 * setter. Unlike the TV entry it has no order field, so nothing in it records where in the
 * playlist it stood.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

/**
 * Objectbox entity class for one #EXTINF entry of a VOD playlist, as read.
 */
public class KMVodPlaylistEntry {
    private long id;
    private String groupTitle;
    private String displayTitle;
    private String streamUrlString;
    private String posterUrlString;
    private String title;
    private String country;
    /**
     * The year stays text, so it may be empty or not a number; readers have to convert it
     * themselves.
     */
    private String year;
    private String parentCode;

    public KMVodPlaylistEntry() {
    }

    public KMVodPlaylistEntry(String groupTitle, String displayTitle, String streamUrlString,
                              String posterUrlString, String title, String country, String year,
                              String parentCode) {
        this.groupTitle = groupTitle;
        this.displayTitle = displayTitle;
        this.streamUrlString = streamUrlString;
        this.posterUrlString = posterUrlString;
        this.title = title;
        this.country = country;
        this.year = year;
        this.parentCode = parentCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getStreamUrlString() {
        return streamUrlString;
    }

    public String getPosterUrlString() {
        return posterUrlString;
    }

    public String getTitle() {
        return title;
    }

    public String getCountry() {
        return country;
    }

    public String getYear() {
        return year;
    }

    public String getParentCode() {
        return parentCode;
    }
}
