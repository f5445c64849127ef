package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

/**
 * Objectbox entity class for one channel category, with its channels as a to-many relation.
 */
public class KMTvChannelGroup {
    private long id;
    private String title;
    /**
     * Created together with the entity, so getChannels never returns null. There is no setter, so
     * callers change the relation in place.
     */
    private ToMany<KMTvChannel> channels = new ToMany<>(this, KMTvChannelGroup_.channels);

    /**
     * No-argument constructor, used when entities are built without a title.
     */
    public KMTvChannelGroup() {
    }

    public KMTvChannelGroup(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public ToMany<KMTvChannel> getChannels() {
        return channels;
    }

    // used by ObjectBox, don't remove
    transient BoxStore __boxStore;
}
