/*
 * A Gson-bound record of one channel as the channel list returns it. Numeric flags are boxed and
 * program times are kept as strings, which NewTvModelMapper and ChannelItem parse themselves. It
 * is Serializable so that ChannelItem, which holds it, can be serialized.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {
    /**
     * The field is a boxed Integer, so an absent key decodes to null. NewTvModelMapper compares it
     * with 1, which unboxes it and throws on null.
     */
    @SerializedName("have_archive")
    private Integer haveArchive;

    @SerializedName("is_video")
    private Integer isVideo;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * The field starts as an empty list. Gson keeps that default when the key is missing, because
     * the class has a no-args constructor.
     */
    @SerializedName("stream_params")
    private List<StreamParam> streamParams = new ArrayList<>();

    @SerializedName("logo_big")
    private String logoBig;

    @SerializedName("epg")
    private String epg;

    @SerializedName("epg_progname")
    private String epgProgname;

    /**
     * The value is kept as text. ChannelItem multiplies it by 1000 to build a Date, treating it as
     * seconds. NewTvModelMapper parses it with Long.parseLong.
     */
    @SerializedName("epg_start")
    private String epgStart;

    @SerializedName("epg_end")
    private String epgEnd;

    @SerializedName("t_start")
    private String tStart;

    @SerializedName("t_end")
    private String tEnd;

    /**
     * The leading underscore is needed because protected is a Java keyword; the JSON key stays
     * "protected".
     */
    @SerializedName("protected")
    private Integer _protected;


    /**
     * No args constructor for use in serialization
     * 
     */
    public Channel() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StreamParam> getStreamParams() {
        return streamParams;
    }

    public Integer getIsVideo() {
        return isVideo;
    }

    public Integer getHaveArchive() {
        return haveArchive;
    }

    public Integer getProtected() {
        return _protected;
    }

    public String getLogoBig() {
        return logoBig;
    }

    public String getEpgProgname() {
        return epgProgname;
    }

    public String getEpgStart() {
        return epgStart;
    }

    public String getEpgEnd() {
        return epgEnd;
    }

    public String getEpg() {
        return epg;
    }

    public String gettStart() {
        return tStart;
    }

    public String gettEnd() {
        return tEnd;
    }
}
