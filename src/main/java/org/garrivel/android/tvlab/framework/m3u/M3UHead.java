package org.garrivel.android.tvlab.framework.m3u;

import java.util.Map;

/**
 * The attributes of the "#EXTM3U" header line.
 */
public class M3UHead {

    /**
     * A getter returns null when its attribute is absent from the header.
     */
    private final Map<String, String> attributes;

    M3UHead(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /** Full EPG URL, the "url-tvg" attribute. */
    public String getTvgUrl() {
        return attributes.get("url-tvg");
    }

    /** Lite EPG URL, the "x-tvg-url" attribute. */
    public String getXTvgUrl() {
        return attributes.get("x-tvg-url");
    }
}
