/*
 * The Gson root of a program list response. The "epg" array decodes into ChannelEpgNode entries,
 * each holding ChannelEpg items, and "servertime" decodes into an Integer.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelEpgList {

    /**
     * The Java name differs from the JSON key "epg". The empty-list default stays when that key is
     * absent.
     */
    @SerializedName("epg")
    private List<ChannelEpgNode> list = new ArrayList<>();

    @SerializedName("servertime")
    private Integer servertime;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ChannelEpgList() {
    }

    public List<ChannelEpgNode> getList() {
        return list;
    }

    public void setList(List<ChannelEpgNode> list) {
        this.list = list;
    }

    public Integer getServertime() {
        return servertime;
    }

    public void setServertime(Integer servertime) {
        this.servertime = servertime;
    }

    /**
     * Gson never fills this transient map; entries come only from setAdditionalProperty.
     */
    private transient Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * 
     * @param name
     * @param value
     *     The additional property
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
