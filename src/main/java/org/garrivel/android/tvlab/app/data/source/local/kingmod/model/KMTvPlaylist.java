/*
 * Defines the playlist entity, which holds a stream server id, a bitrate id, EPG flags and URIs, a
 * creation time and a to-many list of KMTvPlaylistEntry items. The EPG URI fields accept a Uri
 * directly or a String that is parsed here.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

public class KMTvPlaylist {

    private long id;

    private String streamServerId;

    private int bitrateId;

    /**
     * Bound to KMTvPlaylist_.entries. Entries added to it are linked when ObjectBox applies the
     * relation on a put.
     */
    private ToMany<KMTvPlaylistEntry> entries = new ToMany<>(this, KMTvPlaylist_.entries);

    /**
     * Starts false, so a new playlist is treated as not preloaded until setEpgPreloaded(true) is
     * called.
     */
    private boolean epgPreloaded = false;

    /**
     * Set to the current time when the object is constructed. setCreationTimeMillis replaces it.
     */
    private long creationTimeMillis = System.currentTimeMillis();

    private Uri epgFullUri;

    private Uri epgLiteUri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStreamServerId() {
        return streamServerId;
    }

    public void setStreamServerId(String streamServerId) {
        this.streamServerId = streamServerId;
    }

    public int getBitrateId() {
        return bitrateId;
    }

    public void setBitrateId(int bitrateId) {
        this.bitrateId = bitrateId;
    }

    public boolean isEpgPreloaded() {
        return epgPreloaded;
    }

    public void setEpgPreloaded(boolean epgPreloaded) {
        this.epgPreloaded = epgPreloaded;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public void setCreationTimeMillis(long creationTimeMillis) {
        this.creationTimeMillis = creationTimeMillis;
    }

    public void setEpgFullUri(Uri uri) {
        this.epgFullUri = uri;
    }

    public Uri getEpgFullUri() {
        return epgFullUri;
    }

    /**
     * Null clears the field, and any other string goes through Uri.parse, so an empty string
     * produces an empty Uri rather than null.
     */
    public void setEpgFullUri(String uri) {
        if (uri != null)
            this.epgFullUri = Uri.parse(uri);
        else
            this.epgFullUri = null;
    }

    public Uri getEpgLiteUri() {
        return epgLiteUri;
    }

    public void setEpgLiteUri(Uri uri) {
        this.epgLiteUri = uri;
    }

    /**
     * Same rule as the full EPG setter, with parse for non-null input and null to clear.
     */
    public void setEpgLiteUri(String uri) {
        if (uri != null)
            this.epgLiteUri = Uri.parse(uri);
        else
            this.epgLiteUri = null;
    }



    public ToMany<KMTvPlaylistEntry> getEntries() {
        return entries;
    }

    public void setEntries(ToMany<KMTvPlaylistEntry> entries) {
        this.entries = entries;
    }

    // used by ObjectBox, don't remove
    transient BoxStore __boxStore;
}
