/*
 * Mutable value object for one stream bitrate option. It holds a numeric id that cannot be changed
 * after construction, a title string resource, and a string value. The title and the value can be
 * replaced later.
 */
package org.garrivel.android.tvlab.domain.model;

/**
 * Domain object for stream bitrate values
 */
public class StreamBitrate {

    private int id;

    private int titleRes;

    private String value;

    public StreamBitrate(int id, int titleRes, String value) {
        this.id = id;
        this.titleRes = titleRes;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
