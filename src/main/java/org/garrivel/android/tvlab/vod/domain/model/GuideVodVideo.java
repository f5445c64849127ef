package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

/**
 * A playable video of a VOD item; the uri is unset until setUri is called, so getUri may return
 * null.
 */
@SuppressWarnings("WeakerAccess")
public class GuideVodVideo {

    private final long id;
    private String Title;
    private Uri uri;

    public GuideVodVideo(long id, String title) {
        this.id = id;
        Title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public Uri getUri() {
        return uri;
    }

    public GuideVodVideo setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public GuideVodVideo setTitle(String title) {
        Title = title;
        return this;
    }
}
