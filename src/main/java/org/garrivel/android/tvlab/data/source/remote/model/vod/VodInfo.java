/*
 * Gson-mapped holder that pairs a film object with the server time from the same JSON response,
 * exposed through plain getters and setters.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

public class VodInfo {

    @SerializedName("film")
    private VodFilm film;

    @SerializedName("servertime")
    private Long servertime;

    public VodFilm getFilm() {
        return film;
    }

    public void setFilm(VodFilm film) {
        this.film = film;
    }

    public Long getServertime() {
        return servertime;
    }

    public void setServertime(Long servertime) {
        this.servertime = servertime;
    }
}
