/*
 * Groups the ChannelEpg entries of one channel under its "cid" string, as one element of
 * ChannelEpgList's list.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelEpgNode {

    @SerializedName("cid")
    private String cid;

    @SerializedName("epg")
    private List<ChannelEpg> node = new ArrayList<>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ChannelEpgNode() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public List<ChannelEpg> getNode() {
        return node;
    }

    public void setNode(List<ChannelEpg> node) {
        this.node = node;
    }

    /**
     * Unlike the maps in ChannelEpg and ChannelEpgList, this field is not transient. Gson reads
     * and writes it under the key "additionalProperties" like any other field.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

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
