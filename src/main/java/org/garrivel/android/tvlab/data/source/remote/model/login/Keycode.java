/*
 * Gson-mapped wrapper around the KeyCodeItem list; the list starts empty so a missing key yields
 * no null.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Keycode {

    @SerializedName("list")
    private List<KeyCodeItem> list = new ArrayList<>();

    public List<KeyCodeItem> getList() {
        return list;
    }

}
