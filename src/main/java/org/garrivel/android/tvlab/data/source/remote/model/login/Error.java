/*
 * Gson-mapped error with a numeric code and a message, each null when absent;
 * GetVideoStreamUrlResponse imports this type.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Error {

    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public Integer getCode() {
        return code;
    }

}
