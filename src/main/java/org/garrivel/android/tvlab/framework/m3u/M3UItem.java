/*
 * Entry built by M3UParser from an #EXTINF line, with the URL set afterwards from the next line;
 * both the constructor and the setter are package-private, so only code of this package can create
 * or complete one. Each attribute getter reads one key from the map and returns null when the line
 * lacked it.
 */
package org.garrivel.android.tvlab.framework.m3u;

import java.util.Map;

/**
 * One "#EXTINF" entry: its attributes, the title after the comma and the URL line that follows.
 */
public class M3UItem {

    private final Map<String, String> attributes;
    private final String channelName;
    /**
     * Not final: it stays null until the parser sets it from the following URL line.
     */
    private String streamURL;

    M3UItem(Map<String, String> attributes, String channelName) {
        this.attributes = attributes;
        this.channelName = channelName;
    }

    void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getId() {
        return attributes.get("tvg-id");
    }

    public String getName() {
        return attributes.get("tvg-name");
    }

    public String getGroupTitle() {
        return attributes.get("group-title");
    }

    public String getLogoURL() {
        return attributes.get("tvg-logo");
    }

    public String getParentCode() {
        return attributes.get("parent-code");
    }

    public String getArchiveStorageHours() {
        return attributes.get("archive-hours");
    }

    public String getCatchupType() {
        return attributes.get("catchup");
    }

    public String getCatchupDays() {
        return attributes.get("catchup-days");
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
