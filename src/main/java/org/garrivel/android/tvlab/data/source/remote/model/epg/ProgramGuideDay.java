/*
 * Gson-mapped guide day holding a list of Epg entries and the server time. The list starts empty,
 * so a missing "epg" key leaves an empty list rather than null.
 */
package org.garrivel.android.tvlab.data.source.remote.model.epg;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProgramGuideDay {

    @SerializedName("epg")
    private List<Epg> epg = new ArrayList<>();
    @SerializedName("servertime")
    private Integer serverTime;

    public List<Epg> getEpg() {
        return epg;
    }

    public Integer getServerTime() {
        return serverTime;
    }

}
