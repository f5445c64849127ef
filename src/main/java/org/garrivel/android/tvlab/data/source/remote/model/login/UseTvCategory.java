/*
 * Gson-mapped TV-category setting holding one value as a nullable String.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

public class UseTvCategory {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }

}
