package org.garrivel.android.tvlab.domain.model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bitrate options indexed by ID, with the selected ID kept in Hawk under keys that start with
 * STORAGE_KEY_PREFIX.
 */
public class StreamBitrateSet {

    private static final String STORAGE_KEY_BITRATE_OPTIONS = "BITRATE_OPTIONS";
    private static final String STORAGE_KEY_SELECTED_BITRATE_ID = "SELECTED_BITRATE_ID";
    /**
     * The canonical class name plus "$" keeps these keys apart from other Hawk entries.
     */
    public static final String STORAGE_KEY_PREFIX = StreamBitrateSet.class.getCanonicalName() + "$";

    private List<StreamBitrate> bitrates;

    private Integer selectedBitrateId;

    /**
     * Duplicate IDs overwrite earlier entries, so the last occurrence wins in both maps.
     */
    private final Map<Integer, StreamBitrate> idMap = new TreeMap<>();

    private final Map<Integer, Integer> indexMap = new TreeMap<>();

    private final int[] preferenceTitleIdsArray;

    private final String[] preferenceIdsArray;

    /**
     * Stream bitrates set
     * @param bitrates list of bitrate options
     * @param selectedBitrateId ID of the currently selected bitrate
     */
    public StreamBitrateSet(List<StreamBitrate> bitrates, Integer selectedBitrateId) {
        this.bitrates = bitrates;
        // A value already stored in Hawk takes precedence over the argument, which is only the
        // fallback when nothing is stored.
        this.selectedBitrateId = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_BITRATE_ID, selectedBitrateId);
        // Both arrays are indexed like bitrates, so position i in each refers to the same option.
        this.preferenceTitleIdsArray = new int[bitrates.size()];
        this.preferenceIdsArray = new String[bitrates.size()];

        int size = bitrates.size();
        for(int i=0; i<size; i++) {
            StreamBitrate bitrate = bitrates.get(i);
            idMap.put(bitrate.getId(), bitrate);
            indexMap.put(bitrate.getId(), i);
            preferenceTitleIdsArray[i] = bitrate.getTitleRes();
            preferenceIdsArray[i] = String.valueOf(bitrate.getId());
        }
    }

    public List<StreamBitrate> getBitrates() {
        return bitrates;
    }

    /**
     * Copies titles by position, not by ID. If copyFrom is longer than bitrates, this throws
     * IndexOutOfBoundsException.
     */
    public void copyBitrateTitleResources(List<StreamBitrate> copyFrom) {

        int size = copyFrom.size();
        for(int i=0; i<size; i++) {
            StreamBitrate sourceBitrate = copyFrom.get(i);
            StreamBitrate destinationBitrate = bitrates.get(i);
            destinationBitrate.setTitleRes(sourceBitrate.getTitleRes());
            preferenceTitleIdsArray[i] = sourceBitrate.getTitleRes();
        }
    }

    /**
     * Find a stream bitrate by its identifier
     * @param id bitrate identifier
     * @return the <b>StreamBitrate</b> object or <b>null</b> if not found
     */
    public StreamBitrate findBitrateById(int id) {
        return idMap.get(id);
    }

    /**
     * Get the titles for the bit rate preference options as a string array
     * @param context the activity context
     * @return the titles array
     */
    public String[] getPreferenceTitlesArray(Context context) {

        // Titles are resolved on each call, so they follow the context's current locale.
        String[] array = new String[preferenceTitleIdsArray.length];

        for(int i=0; i<preferenceTitleIdsArray.length; i++) {
            array[i] = context.getString(preferenceTitleIdsArray[i]);
        }

        return array;
    }

    /**
     * Stream bitrate values/identifiers for the preferences.
     * @return the bit rate options as strings.
     */
    public String[] getPreferenceIdsArray() {
        // Returns the internal array itself, so any change a caller makes to it affects this set.
        return preferenceIdsArray;
    }

    /**
     * Get the currently selected stream bitrate.
     * @return the stream bit rate object or <b>null</b> if not selected.
     */
    public StreamBitrate getSelectedStreamBitrate() {
        if(selectedBitrateId!=null) {
            return idMap.get(selectedBitrateId);
        }
        return null;
    }

    /**
     * Get the index of the selected stream bitrate.
     * @return the selected bit rate's index or <b>null</b> if not selected.
     */
    public Integer getSelectedStreamBitrateIndex() {
        if(selectedBitrateId!=null) {
            // Returns null if the stored ID is not among the current options.
            return indexMap.get(selectedBitrateId);
        }
        return null;
    }

    /**
     * Set the ID of the selected stream bitrate.
     * @param id the selected bit rate's ID.
     */
    public void setSelectedBitrateId(Integer id) {
        this.selectedBitrateId = id;
        // Writes to storage immediately, so the choice outlives this instance.
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_BITRATE_ID, id);
    }

    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_BITRATE_OPTIONS, bitrates);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_BITRATE_ID, selectedBitrateId);
    }

    /**
     * Without stored options it yields an empty set. The stored selected ID is read again in the
     * constructor anyway.
     */
    public static StreamBitrateSet restore() {

        List<StreamBitrate> options = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_BITRATE_OPTIONS);
        if(options == null) {
            options = new ArrayList<>();
        }

        Integer selectedBitrateId = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_BITRATE_ID);

        return new StreamBitrateSet(options, selectedBitrateId);
    }

}
