package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides capabilities to select available stream server
 */
public class TvGuideStreamServersSet {

    /**
     * Storage keys
     */
    private static final String
            STORAGE_KEY_SERVER_OPTIONS = "SELECTED_SERVER_OPTIONS",
            STORAGE_KEY_SELECTED_SERVER = "SELECTED_SEVER";

    /**
     * Storage keys prefix.
     */
    public static final String STORAGE_KEY_PREFIX = TvGuideStreamServersSet.class.getCanonicalName() + "$";

    /**
     * HashMap by server id; a duplicate id keeps the last item.
     */
    Map<String, TvGuideStreamServerItem> idMap = new HashMap<>();
    private List<TvGuideStreamServerItem> streamServersAvailable;
    private TvGuideStreamServerItem selectedServer;
    /**
     * Neither save() nor restore() handles the bitrate, so it is lost across restarts.
     */
    private String selectedBitrate;
    private String[] idsArray;
    private String[] titlesArray;

    /**
     * Initializes a new instance of the {@link TvGuideStreamServersSet} class.
     * @param streamServersAvailablePreset available servers list
     * @param selectedServerPreset selected server
     */
    public TvGuideStreamServersSet(List<TvGuideStreamServerItem> streamServersAvailablePreset,
                                   TvGuideStreamServerItem selectedServerPreset) {
        this.streamServersAvailable = streamServersAvailablePreset;
        // The selected server is not checked against the available list.
        this.selectedServer = selectedServerPreset;
        if (streamServersAvailablePreset != null) {
            for (TvGuideStreamServerItem item : streamServersAvailablePreset) {
                idMap.put(item.getId(), item);
            }
        }
    }

    /**
     * Checks whether there are no available servers.
     * @return true if the servers list is missing or empty
     */
    public boolean isEmpty() {
        return streamServersAvailable == null || streamServersAvailable.size() == 0;
    }

    /**
     * Returns list of available servers.
     * @return servers list
     */
    public List<TvGuideStreamServerItem> getStreamServersAvailable() {
        return streamServersAvailable;
    }

    /**
     * Gets a server from the set by identifier.
     * @param serverName server identifier string
     * @return server description or null if not found
     */
    public TvGuideStreamServerItem getServerById(String serverName) {
        return idMap.get(serverName);
    }

    /**
     * Sets the user-selected stream server.
     * @param server selected server item
     * @param persistImmediately whether to call {@link Hawk} to persist the selected server or not
     */
    public void setSelectedServer(TvGuideStreamServerItem server, boolean persistImmediately) {
        this.selectedServer = server;
        if (persistImmediately) {
            // Without the flag only memory changes until save() is called.
            Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_SERVER, server);
        }
    }

    /**
     * Returns the selected stream server.
     * @return selected server item
     */
    public TvGuideStreamServerItem getSelectedServer() {
        return selectedServer;
    }

    /**
     * Returns the selected bitrate.
     * @return bitrate string
     */
    public String getSelectedBitrate() {
        return selectedBitrate;
    }

    /**
     * Sets the selected bitrate.
     * @param bitrate bitrate string
     */
    public void setSelectedBitrate(String bitrate) {
        this.selectedBitrate = bitrate;
    }

    /**
     * Returns titles of items available to user to choose from for further use in the preference
     * UI setting.
     * @return items titles
     */
    public String[] getPreferenceTitlesArray() {
        // Arrays are cached; they stay null while the list is empty.
        if (titlesArray == null && !isEmpty()) {
            createPreferenceEntriesArrays();
        }
        return titlesArray;
    }

    /**
     * Returns identifiers of items available to user to choose from for further use in the preference
     * UI setting.
     * @return items identifiers
     */
    public String[] getPreferenceIdsArray() {
        if (idsArray == null && !isEmpty()) {
            createPreferenceEntriesArrays();
        }
        return idsArray;
    }

    /**
     * Creates strings arrays representing settings candidates for further use in preference UI.
     */
    private void createPreferenceEntriesArrays() {
        int n = streamServersAvailable.size();
        titlesArray = new String[n];
        idsArray = new String[n];
        int index = 0;
        // The index keeps titles and ids aligned for preference entries.
        for (TvGuideStreamServerItem item : streamServersAvailable)  {
            titlesArray[index] = item.getTitle();
            idsArray[index] = item.getId();
            index++;
        }
    }

    /**
     * Persist this into the device storage
     */
    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SERVER_OPTIONS, streamServersAvailable);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_SERVER, selectedServer);
    }

    /**
     * Restores and returns the instance of {@link TvGuideStreamServersSet} from the device
     * storage.
     * @return restored instance
     */
    public static TvGuideStreamServersSet restore() {
        List<TvGuideStreamServerItem> options = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SERVER_OPTIONS);
        TvGuideStreamServerItem selectedServer = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_SERVER);
        // Missing stored values give null arguments, and the constructor accepts those.
        return new TvGuideStreamServersSet(options, selectedServer);
    }
}
