package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

/**
 * Objectbox entity class linking a channel number (the id) to the channel's external id.
 */
public class KMTvChannelExtId {
    /**
     * The channel number is the entity id, so it comes from the constructor and not from a
     * counter.
     */
    private long id;
    private String extId;

    public KMTvChannelExtId(long id, String extId) {
        this.id = id;
        this.extId = extId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return extId;
    }
}
