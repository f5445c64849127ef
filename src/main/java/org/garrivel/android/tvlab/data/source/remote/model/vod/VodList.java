package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a VOD listing; total stays null when the source does not report it.
 */
public class VodList {

    /**
     * Empty by default, but setRows can replace it with anything, including null.
     */
    @SerializedName("rows")
    private List<VodRow> rows = new ArrayList<>();

    @SerializedName("total")
    private Integer total;

    public List<VodRow> getRows() {
        return rows;
    }

    public void setRows(List<VodRow> rows) {
        this.rows = rows;
    }

    public Integer getTotal() {
        return total;
    }
}
