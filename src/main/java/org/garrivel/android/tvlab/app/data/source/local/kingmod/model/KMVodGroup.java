package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

/**
 * Objectbox entity class for one VOD genre, with its items as a to-many relation.
 */
public class KMVodGroup {
    private long id;
    private String title;
    /**
     * Created with the entity, so getItems never returns null. With no setter, the relation is
     * changed in place.
     */
    private ToMany<KMVodItem> items = new ToMany<>(this, KMVodGroup_.items);
    /**
     * Left for ObjectBox to fill, as in the channel group entity; keep it.
     */
    transient BoxStore __boxStore;

    public KMVodGroup() {
    }

    public KMVodGroup(String title) {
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

    public ToMany<KMVodItem> getItems() {
        return items;
    }
}
