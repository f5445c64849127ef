/*
 * Gson-mapped settings block of the login response, with one object per group: time shift, time
 * zone, stream servers, TV-category use, HTTP caching, bitrate and key codes. It has a setter for
 * every group, so one group can be replaced without rebuilding the others. A group missing from
 * the JSON stays null.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Settings {

    @SerializedName("timeshift")
    private TimeShift timeShift;
    // No java.util import is present, so this is the TimeZone model from this package.
    @SerializedName("timezone")
    private TimeZone timeZone;
    // The JSON key is the singular "stream_server", while the type is named StreamServers.
    @SerializedName("stream_server")
    private StreamServers streamServers;
    @SerializedName("use_tvcategory")
    private UseTvCategory useTvCategory;
    @SerializedName("http_caching")
    private HttpCaching httpCaching;
    @SerializedName("bitrate")
    private Bitrate bitrate;
    // If "keycode" is absent this field is null. The empty default list inside Keycode only
    // applies once a Keycode object exists.
    @SerializedName("keycode")
    private Keycode keyCode;

    public TimeShift getTimeShift() {
        return timeShift;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public HttpCaching getHttpCaching() {
        return httpCaching;
    }

    public UseTvCategory getUseTvCategory() {
        return useTvCategory;
    }

    public StreamServers getStreamServers() {
        return streamServers;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }

    public Keycode getKeyCode() {
        return keyCode;
    }

    public void setTimeShift(TimeShift timeShift) {
        this.timeShift = timeShift;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setHttpCaching(HttpCaching httpCaching) {
        this.httpCaching = httpCaching;
    }

    public void setUseTvCategory(UseTvCategory useTvCategory) {
        this.useTvCategory = useTvCategory;
    }

    public void setStreamServers(StreamServers streamServers) {
        this.streamServers = streamServers;
    }

    public void setBitrate(Bitrate bitrate) {
        this.bitrate = bitrate;
    }

    public void setKeyCode(Keycode keyCode) {
        this.keyCode = keyCode;
    }

}
