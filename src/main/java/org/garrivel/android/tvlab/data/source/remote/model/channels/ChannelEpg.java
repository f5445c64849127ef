/*
 * A Gson record of one program entry in a per-channel program list: the program name text, with
 * start and end held as Integer. Unlike in Channel, these times decode straight to numbers, so a
 * non-numeric value makes Gson's decoding fail rather than a later parse.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ChannelEpg {

    @SerializedName("epg_progname")
    private String epgProgname;

    @SerializedName("epg_start")
    private Integer epgStart;

    @SerializedName("epg_end")
    private Integer epgEnd;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ChannelEpg() {
    }

    public String getEpgProgname() {
        return epgProgname;
    }

    public void setEpgProgname(String epgProgname) {
        this.epgProgname = epgProgname;
    }

    public Integer getEpgStart() {
        return epgStart;
    }

    public void setEpgStart(Integer epgStart) {
        this.epgStart = epgStart;
    }

    public Integer getEpgEnd() {
        return epgEnd;
    }

    public void setEpgEnd(Integer epgEnd) {
        this.epgEnd = epgEnd;
    }

    /**
     * Being transient keeps this map out of Java serialization and out of Gson, which skips
     * transient fields by default. It therefore holds only what setAdditionalProperty puts in.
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
        // A repeated name overwrites the earlier value, as HashMap.put does.
        this.additionalProperties.put(name, value);
    }

}
