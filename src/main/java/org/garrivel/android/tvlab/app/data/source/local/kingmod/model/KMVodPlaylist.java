/*
 * Holds one imported playlist for the object store: its id, stream server id, bitrate id, creation
 * time and a to-many list of KMVodPlaylistEntry objects. The transient __boxStore is set by
 * KMVodPlaylistCursor when the playlist is written, and it is not itself stored.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

/**
 * Objectbox entity class for imported playlist.
 */
@SuppressWarnings("unused")
public class KMVodPlaylist {
    private long id;
    private String streamServerId;
    private int bitrateId;
    private long creationTimeMillis;
    transient BoxStore __boxStore;

    public KMVodPlaylist() {
        // Stamps the creation time from the wall clock at construction; setCreationTimeMillis can
        // replace it.
        this.creationTimeMillis = System.currentTimeMillis();
    }

    @SuppressWarnings("unused")
    private ToMany<KMVodPlaylistEntry> entries = new ToMany<>(this, KMVodPlaylist_.entries);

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

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public void setCreationTimeMillis(long creationTimeMillis) {
        this.creationTimeMillis = creationTimeMillis;
    }

    public ToMany<KMVodPlaylistEntry> getEntries() {
        return entries;
    }

    public void setEntries(ToMany<KMVodPlaylistEntry> entries) {
        this.entries = entries;
    }
}
