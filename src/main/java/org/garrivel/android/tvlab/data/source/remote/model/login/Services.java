/*
 * Gson-mapped service values for vod and archive, kept as Integers so an absent key stays null
 * rather than zero.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Services {
    @SerializedName("vod")
    private Integer vod;
    @SerializedName("archive")
    private Integer archive;

    public Integer getVod() {
        return vod;
    }

    public Integer getArchive() {
        return archive;
    }

}
