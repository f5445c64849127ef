package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.util.SparseArray;

import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;

/**
 * Custom remote control set
 */
public class TvGuideRemoteControlSet {

    private SparseArray<RemoteControlFunction> remoteControlCodeMap;

    {
        // SparseArray keys on int key codes; a key code put twice keeps the last function.
        remoteControlCodeMap = new SparseArray<>();
    }

    /**
     * Initializes a new instance of the {@link TvGuideRemoteControlSet} class
     */
    public TvGuideRemoteControlSet() {}

    /**
     * Adds a position in user remote control set
     * @param buttonFunction user position function
     * @param keyCode Android operation system remote control key code
     */
    public void put(RemoteControlFunction buttonFunction, int keyCode) {
        remoteControlCodeMap.put(keyCode, buttonFunction);
    }

    /**
     * Transforms Android operation system remote control key code to remote control position function
     * @param keyCode Android operation system remote control key code
     * @return user remote control set position function
     */
    public RemoteControlFunction mapCodeToKey(int keyCode) {
        // Returns null for key codes that were never mapped.
        return remoteControlCodeMap.get(keyCode);
    }

}
