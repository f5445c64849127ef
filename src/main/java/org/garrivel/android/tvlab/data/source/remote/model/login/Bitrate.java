/*
 * Gson-mapped bitrate setting: the current value as an Integer and the offered choices as strings.
 * The list starts empty, so a missing key gives an empty list.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Bitrate {

    @SerializedName("value")
    private Integer value;
    @SerializedName("list")
    private List<String> bitrateList = new ArrayList<>();

    public Integer getValue() {
        return value;
    }

    public List<String> getBitrateList() {
        return bitrateList;
    }

}
