/*
 * Gson fills each field from the JSON key in its annotation; a missing key leaves the field null.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped channel group of a channel list: id, name, colour ("#RRGGBB") and its channels.
 */
public class ChannelGroup {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("color")
    private String color;

    /**
     * Starts empty, so a response lacking a channels key gives an empty list; an explicit null
     * still overwrites it.
     */
    @SerializedName("channels")
    private List<Channel> channels = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
