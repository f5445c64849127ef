package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.os.Build;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides capabilities to select and keep user-defined and device-default identification info.
 */
public class TvGuideDeviceModelSetting {

    /** Storage keys */
    private static final String
            STORAGE_KEY_DEVICE_MODEL_OPTIONS = "DEVICE_MODEL_OPTIONS",
            STORAGE_KEY_SELECTED_DEVICE_MODEL_ID = "SELECTED_DEVICE_MODEL_ID";

    /**
     * Storage keys prefix.
     */
    public static final String STORAGE_KEY_PREFIX = TvGuideDeviceModelSetting.class.getCanonicalName() + "$";

    private String[] preferenceIdsArray;
    private String[] preferenceTitlesArray;
    /**
     * TreeMap keyed by item id; a duplicate id in the options keeps the last item seen.
     */
    private Map<Long, TvGuideDeviceModelItem> idMap = new TreeMap<>();
    private List<TvGuideDeviceModelItem> deviceModelOptions;
    private Long selectedDeviceModelId;

    /**
     * Initializes a new instance of the {@link TvGuideDeviceModelSetting} class and
     * restores the stored selection if present.
     * @param deviceModelOptions user-defined device model input items
     * @param selectedId default identifier of the selected item if unspecified by user
     */
    public TvGuideDeviceModelSetting(List<TvGuideDeviceModelItem> deviceModelOptions, Long selectedId) {
        this.deviceModelOptions = deviceModelOptions;
        // The stored selection wins over the passed default; the default is used only when nothing
        // was stored under this key.
        this.selectedDeviceModelId = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_DEVICE_MODEL_ID, selectedId);
        if (deviceModelOptions != null && !deviceModelOptions.isEmpty()) {
            for (TvGuideDeviceModelItem item : deviceModelOptions) {
                idMap.put(item.getId(), item);
            }
        }
        // Checks the default argument, not the restored selection, so a stored id missing from the
        // options gets no entry here.
        if (selectedId == null) {
            return;
        }
        // When the default id is unknown, a new item named after this device is appended to the
        // caller's list, which must therefore be mutable.
        TvGuideDeviceModelItem item = idMap.get(selectedId);
        if (item == null) {
            // Not among the options: add an entry named after this device
            item = new TvGuideDeviceModelItem(selectedId, getThisDeviceModelName());
            deviceModelOptions.add(item);
            idMap.put(selectedId, item);
        }
    }

    /**
     * Returns the Device model name as retrieved from the Android OS.
     * @return device model name
     */
    public static String getThisDeviceModelName() {
        return Build.MODEL;
    }

    /**
     * Checks whether the options list is present but has no entries.
     * @return true if the options list is empty
     */
    public boolean isEmpty() {
        // A null options list counts as not empty, so the preference getters would then try to
        // build arrays and fail on size().
        return deviceModelOptions != null && deviceModelOptions.size() == 0;
    }

    /**
     * Gets the identifier of the user-selected item, or the default identifier when
     * the user did not select anything.
     * @return identifier
     */
    public Long getSelectedDeviceModelId() {
        return selectedDeviceModelId;
    }

    /**
     * Sets the identifier of the user-selected item.
     * @param id identifier of the selected item
     */
    public void setSelectedDeviceModelId(long id) {
        this.selectedDeviceModelId = id;
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_DEVICE_MODEL_ID, id);
    }

    /**
     * Returns the name of the user-selected item. If the item is in "automatic" mode,
     * the actually retrieved device model is reported.
     * @return device model name selected by user
     */
    public String getSelectedDeviceModelName() {
        // Throws NullPointerException when the selected id is null or has no matching option.
        TvGuideDeviceModelItem selectedItem = idMap.get(selectedDeviceModelId);
        if (selectedItem.isAuto()) {
            return getThisDeviceModelName();
        }
        return selectedItem.getName();
    }

    /**
     * Returns device model name by its identifier.
     * @param id identifier of the device model name
     * @return device model name, or this device's model name if the item is unknown or automatic
     */
    public String getModelNameById(long id) {
        TvGuideDeviceModelItem item = idMap.get(id);
        return item == null || item.isAuto()
                ? getThisDeviceModelName()
                : item.getName();
    }

    /**
     * Returns list of available device model names.
     * @return device model names list
     */
    public List<TvGuideDeviceModelItem> getDeviceModelOptions() {
        return deviceModelOptions;
    }

    /**
     * Returns titles of items available to user to choose from for further use in the preference
     * UI setting.
     * @return items titles
     */
    public String[] getPreferenceTitlesArray() {
        // Arrays are built once and cached; options added later are not reflected in them.
        if (preferenceTitlesArray == null && !isEmpty()) {
            createPreferenceEntriesArrays();
        }
        return preferenceTitlesArray;
    }

    /**
     * Returns identifiers of items available to user to choose from for further use in the preference
     * UI setting.
     * @return items identifiers
     */
    public String[] getPreferenceIdsArray() {
        if (preferenceIdsArray == null && !isEmpty()) {
            createPreferenceEntriesArrays();
        }
        return preferenceIdsArray;
    }

    /**
     * Creates strings arrays representing settings candidates for further use in preference UI.
     */
    private void createPreferenceEntriesArrays() {
        // Titles and ids share list order, so index i in both arrays describes the same item.
        int n = deviceModelOptions.size();
        preferenceTitlesArray = new String[n];
        preferenceIdsArray = new String[n];
        for (int i=0; i<n; i++)  {
            TvGuideDeviceModelItem item = deviceModelOptions.get(i);
            preferenceTitlesArray[i] = item.getName();
            preferenceIdsArray[i] = String.valueOf(item.getId());
        }
    }

    /**
     * Persist this into the device storage
     */
    public void save() {
        // The options are stored under their own key and the selection under another, and
        // restore() reads them back the same way.
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_DEVICE_MODEL_OPTIONS, deviceModelOptions);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_DEVICE_MODEL_ID, selectedDeviceModelId);
    }

    /**
     * Restores and returns the instance of {@link TvGuideDeviceModelSetting} from the device
     * storage.
     * @return restored instance
     */
    public static TvGuideDeviceModelSetting restore() {
        // Restore the list of options for the user to choose
        List<TvGuideDeviceModelItem> deviceModelOptions = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_DEVICE_MODEL_OPTIONS);
        if (deviceModelOptions == null) {
            deviceModelOptions = new ArrayList<>();
        }
        // Restore previous user selection of the item from the list of options, if any.
        Long selectedDefaultItemId = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_DEVICE_MODEL_ID);
        // The restored selection is passed as the default, so the constructor can add a
        // device-named entry for it if it is missing from the stored options.
        return new TvGuideDeviceModelSetting(deviceModelOptions, selectedDefaultItemId);
    }
}
