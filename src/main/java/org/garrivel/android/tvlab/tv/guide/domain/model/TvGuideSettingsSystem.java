package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.domain.model.StreamBitrateSet;

/**
 * Contains settings associated with the application, that do not change with user
 * switching as such.
 */
public class TvGuideSettingsSystem {

    /**
     * Storage keys
     */
    private static final String
            STORAGE_KEY_LANGUAGE_SETTINGS_SET = "LANGUAGE_SETIINGS_SET",
            STORAGE_KEY_REMOTE_CONTROL_SET = "REMOTE_CONTROL_SET";

    /**
     * Storage keys prefix.
     */
    public static final String STORAGE_KEY_PREFIX = TvGuideSettingsSystem.class.getCanonicalName() + "$";

    /**
     * Package-private unlike the other fields, so classes in this package can read it directly.
     */
    TvGuideLanguageSettingSet languageSettingsSet;
    private TvGuideStreamServersSet streamServersSet;
    private StreamBitrateSet streamBitrateSet;
    private TvGuideDeviceModelSetting deviceModelsList;
    private TvGuideRemoteControlSet remoteControlSet;

    /**
     * Initializes the {@link TvGuideSettingsSystem} instance and related items.
     */
    public TvGuideSettingsSystem(TvGuideLanguageSettingSet languageSettingsSet,
                                 TvGuideStreamServersSet streamServersSet,
                                 TvGuideDeviceModelSetting deviceModelsList,
                                 TvGuideRemoteControlSet remoteControlSet) {
        this.languageSettingsSet = languageSettingsSet;
        this.streamServersSet = streamServersSet;
        this.deviceModelsList = deviceModelsList;
        this.remoteControlSet = remoteControlSet;
    }

    /**
     * Gets restored image of the available application languages list, or null if there is none.
     * @return avaliable languages list
     */
    public TvGuideLanguageSettingSet getLanguageSettingsSet() {
        return languageSettingsSet;
    }

    /**
     * Gets restored image of the available stream servers list, or null if there is none.
     * @return avaliable servers list
     */
    public TvGuideStreamServersSet getStreamServersSet() {
        return streamServersSet;
    }

    /**
     * Gets restored image of the available stream bitrate list, or null if there is none.
     * @return avaliable bitrate list
     */
    public StreamBitrateSet getStreamBitrateSet() {
        return streamBitrateSet;
    }

    /**
     * Gets restored image of the available device models list, or null if there is none.
     * @return available device models list
     */
    public TvGuideDeviceModelSetting getDeviceModelSetting() {
        return deviceModelsList;
    }

    /**
     * Gets restored image of the available remote control buttons list, or null if there is none.
     * @return current remote control set
     */
    public TvGuideRemoteControlSet getRemoteControlSet() {
        return remoteControlSet;
    }

    /**
     * Sets the available application languages list.
     * @param languageSettingsSet languages list to set
     */
    public void setLanguageSettingsSet(TvGuideLanguageSettingSet languageSettingsSet) {
        this.languageSettingsSet = languageSettingsSet;
    }

    /**
     * Sets the available stream servers list.
     * @param streamServersSet servers list to set
     */
    public void setStreamServersSet(TvGuideStreamServersSet streamServersSet) {
        this.streamServersSet = streamServersSet;
    }

    /**
     * Sets the available stream bitrate list.
     * @param streamBitrateSet bitrates list to set
     */
    public void setStreamBitrateSet(StreamBitrateSet streamBitrateSet) {
        this.streamBitrateSet = streamBitrateSet;
    }

    /**
     * Sets the available device models list.
     * @param deviceModelsList device models list to set
     */
    public void setDeviceModelsList(TvGuideDeviceModelSetting deviceModelsList) {
        this.deviceModelsList = deviceModelsList;
    }

    /**
     * Sets the remote control buttons list.
     * @param remoteControlSet remote control set
     */
    public void setRemoteControlSet(TvGuideRemoteControlSet remoteControlSet) {
        this.remoteControlSet = remoteControlSet;
    }

    /**
     * Restores associated settings if present.
     * @return Instance of {@link TvGuideSettingsSystem} with restored content..
     */
    public static TvGuideSettingsSystem restore() {

        // Restore language settings
        TvGuideLanguageSettingSet languageSettingSet = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_LANGUAGE_SETTINGS_SET);

        // Restore stream servers, device models and remote control sets
        TvGuideStreamServersSet streamServersSet = TvGuideStreamServersSet.restore();
        TvGuideDeviceModelSetting deviceModelsSet = TvGuideDeviceModelSetting.restore();
        // Like the language set, the remote control set is null when it was never stored.
        TvGuideRemoteControlSet remoteControlSet = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_REMOTE_CONTROL_SET);

        // Return the restored state of the class
        TvGuideSettingsSystem restoredSettings = new TvGuideSettingsSystem(
                languageSettingSet,
                streamServersSet,
                deviceModelsSet,
                remoteControlSet);
        // Bitrates are set after construction because the constructor takes no bitrate set.
        restoredSettings.streamBitrateSet = StreamBitrateSet.restore();
        return restoredSettings;
    }

    /**
     * Persist this into the device storage
     */
    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_LANGUAGE_SETTINGS_SET, languageSettingsSet);
        // save() dereferences each sub-setting, so all of them must be non-null, including the
        // bitrate set that restore() fills in.
        streamServersSet.save();
        streamBitrateSet.save();
        deviceModelsList.save();
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_REMOTE_CONTROL_SET, remoteControlSet);
    }
}
