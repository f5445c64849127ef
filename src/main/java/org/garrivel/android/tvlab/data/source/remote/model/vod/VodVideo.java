/*
 * Gson fills id, title and url from their JSON keys; the url has no getter here.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

/**
 * One video (episode) of a film; "viewed" is kept by the app.
 */
public class VodVideo {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    /**
     * Not annotated, but Gson still reads a "viewed" key if present; otherwise it starts false and
     * the app sets it.
     */
    private boolean viewed;

    public VodVideo(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
