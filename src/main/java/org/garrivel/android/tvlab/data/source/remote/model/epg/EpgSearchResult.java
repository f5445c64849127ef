package org.garrivel.android.tvlab.data.source.remote.model.epg;

import java.util.ArrayList;
import java.util.List;

/**
 * Programme search result, read by Gson from a JSON array of items.
 */
public class EpgSearchResult extends ArrayList<EpgSearchResultItem> {

    /**
     * Returns this object itself, not a copy, so changes through it change the result.
     */
    public List<EpgSearchResultItem> getItems() {
        return this;
    }
}
