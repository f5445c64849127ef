/*
 * Gson-mapped time zone setting holding one nullable Integer; it is separate from
 * java.util.TimeZone.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

public class TimeZone {

    @SerializedName("value")
    private Integer value;

    public Integer getValue() {
        return value;
    }

}
