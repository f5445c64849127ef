/*
 * Gson-mapped response for a video URL request. It carries the playable URL, the server time as a
 * string, and an error object when the server sends one. Only the URL has a setter, so the other
 * two are normally filled by deserialization.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.model.login.Error;

/**
 * Vod Video URL object.
 */
public class VodUrl {

    @SerializedName("url")
    private String url;

    @SerializedName("servertime")
    private String servertime;

    @SerializedName("error")
    private Error error;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServertime() {
        return servertime;
    }

    public Error getError() {
        return error;
    }
}
