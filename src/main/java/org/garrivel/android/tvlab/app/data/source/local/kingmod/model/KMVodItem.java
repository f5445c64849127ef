/*
 * Holds one imported video item for the object store: an id, a display name, stream and poster
 * addresses kept as Uri, and title, country, year and parent code strings. Each Uri has a String
 * getter and setter pair that converts with toString and Uri.parse. Both pass null through, so
 * callers can work in either form.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

/**
 * Objectbox entity class for single imported VOD item.
 */
@SuppressWarnings("unused")
public class KMVodItem {
    /**
     * This is 0 until the item is first stored; KMVodItemCursor.put writes the assigned id back
     * here.
     */
    private long id;
    private String displayName;
    private Uri streamUri;
    private Uri posterUri;
    private String title;
    private String country;
    private String year;
    /**
     * Stored as a plain string; nothing in this class links it to another object.
     */
    private String parentCode;

    public KMVodItem() {
    }

    /**
     * Sets only the name and the poster; the stream address and the other text fields stay null
     * until set.
     */
    public KMVodItem(String displayName, Uri posterUri) {
        this.displayName = displayName;
        this.posterUri = posterUri;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Uri getStreamUri() {
        return streamUri;
    }

    /**
     * Returns null instead of throwing when no stream address is set.
     */
    public String getStreamUriString() {
        if (streamUri != null) {
            return streamUri.toString();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public void setStreamUri(Uri streamUri) {
        this.streamUri = streamUri;
    }

    /**
     * A null string clears the address. Any other string goes through Uri.parse, and
     * getStreamUriString later returns that same text.
     */
    public void setStreamUri(String streamUri) {
        if (streamUri != null) {
            this.streamUri = Uri.parse(streamUri);
        } else {
            this.streamUri = null;
        }
    }

    public Uri getPosterUri() {
        return posterUri;
    }

    public String getPosterUriString() {
        if (posterUri != null) {
            return posterUri.toString();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public void setPosterUri(Uri posterUri) {
        this.posterUri = posterUri;
    }

    /**
     * Follows the same null rule as setStreamUri(String): null clears, anything else is parsed.
     */
    public void setPosterUri(String posterUri) {
        if (posterUri != null) {
            this.posterUri = Uri.parse(posterUri);
        } else {
            this.posterUri = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getParentCode() {
        return parentCode;
    }
}
