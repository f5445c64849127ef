package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * Represents a stream server item that user is able to choose from in settings
 */
public class TvGuideStreamServerItem {

    /**
     * Every field is a plain string given once in the constructor; there are no setters.
     */
    private String id, ip, title, description;

    /**
     * Initializes a new instance of the {@link TvGuideStreamServerItem} class.
     */
    public TvGuideStreamServerItem(String id, String ip, String title, String description) {
        // The id is the key used for lookup in TvGuideStreamServersSet, so it should be unique.
        this.id = id;
        this.ip = ip;
        this.title = title;
        this.description = description;
    }

    /**
     * Gets the ID of the stream server set item.
     * @return item ID
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the IP-address of the stream server.
     * @return server IP-address
     */
    public String getIp() {
        return ip;
    }

    /**
     * Gets display title of the stream server.
     * @return server title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets display description of the stream server.
     * @return server description
     */
    public String getDescription() {
        return description;
    }
}
