/*
 * Gson-mapped time-shift setting. The chosen value arrives as a String while the offered choices
 * are Integers, so comparing them needs a conversion. The list starts empty.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimeShift {

    @SerializedName("value")
    private String value;
    @SerializedName("list")
    private List<Integer> list = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public List<Integer> getList() {
        return list;
    }

}
