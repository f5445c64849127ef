/*
 * The Gson root of the channel list response; NewTvModelMapper walks its groups. @Expose only
 * matters if Gson is built to exclude fields without it. The groups list defaults to empty when
 * the key is absent.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelList {

    @Expose
    @SerializedName("servertime")
    private Long serverTime;

    @Expose
    @SerializedName("groups")
    private List<ChannelGroup> groups = new ArrayList<>();

    public List<ChannelGroup> getGroups() {
        return groups;
    }

    public Long getServerTime() {
        return serverTime;
    }
}
