/*
 * Gson-mapped login response bundling the session id and its name, the Account, Services,
 * Settings, an Error and the server time. No field has a default, so each part is null when
 * missing from the JSON. The class itself does not check whether an error or the data was
 * returned.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LoginInformation {

    @SerializedName("sid")
    private String sid;
    @SerializedName("sid_name")
    private String sidName;
    @SerializedName("account")
    private Account account;
    @SerializedName("services")
    private Services services;
    @SerializedName("settings")
    private Settings settings;
    @SerializedName("error")
    private Error error;
    // Read from "servertime", the same key used by ProgramGuideDay and GetVideoStreamUrlResponse.
    @SerializedName("servertime")
    private Integer serverTime;

    public String getSid() {
        return sid;
    }

    public String getSidName() {
        return sidName;
    }

    public Account getAccount() {
        return account;
    }

    public Services getServices() {
        return services;
    }

    public Settings getSettings() {
        return settings;
    }

    public Error getError() {
        return error;
    }

    public Integer getServerTime() {
        return serverTime;
    }

}
