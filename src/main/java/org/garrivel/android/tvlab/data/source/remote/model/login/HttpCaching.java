/*
 * Gson-mapped HTTP caching setting: a current Integer value and a list of Integer choices. The
 * list starts empty when its key is absent.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HttpCaching {

    @SerializedName("value")
    private Integer value;
    @SerializedName("list")
    private List<Integer> list = new ArrayList<>();

    public Integer getValue() {
        return value;
    }

    public List<Integer> getList() {
        return list;
    }

}
