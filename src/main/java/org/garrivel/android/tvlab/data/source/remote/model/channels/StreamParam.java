/*
 * A Gson record of one entry in a channel's "stream_params" array, with boxed rate and ts values.
 * It is Serializable because Channel holds a list of these.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamParam implements Serializable {

    @SerializedName("rate")
    private Integer rate;

    @SerializedName("ts")
    private Integer ts;

    /**
     * No args constructor for use in serialization
     * 
     */
    public StreamParam() {
    }

    public Integer getRate() {
        return rate;
    }

    public Integer getTs() {
        return ts;
    }

}
