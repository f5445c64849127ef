/*
 * Builds the video aspect ratio list from every AspectRatio value and picks a default when nothing
 * is stored. It keeps the preference title showing the current choice. The change listener tells
 * the host activity whether the chosen ratio differs from the one found when the screen was
 * created, and the focus flag is exposed through AppMenuPane.
 */
package org.garrivel.android.tvlab.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.domain.model.AspectRatio;

/**
 * Settings view Fragment.
 */
public class TvSettingsFragment extends PreferenceFragmentCompat implements AppMenuPane {

    public static final String TAG = TvSettingsFragment.class.getSimpleName();

    private boolean mHasFocus = false;
    /**
     * Enum name stored when the preferences were built; the activity result compares each new
     * choice against it.
     */
    private String initialAspectRatioName;

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.tv_settings, rootKey);
        ListPreference preference = findPreference(getString(R.string.pref_key_video_aspect_ratio));
        AspectRatio[] aspectRatios = AspectRatio.values();
        CharSequence[] entries = new CharSequence[aspectRatios.length];
        CharSequence[] entryValues = new CharSequence[aspectRatios.length];
        // Entries and values are parallel arrays: index i shows the localized title and stores the
        // enum name, so saved values can go back through AspectRatio.valueOf.
        for (int i=0; i<aspectRatios.length; i++) {
            entries[i] = getString(aspectRatios[i].getTitleResourceId());
            entryValues[i] = aspectRatios[i].name();
        }
        preference.setEntries(entries);
        preference.setEntryValues(entryValues);
        initialAspectRatioName = preference.getValue() != null ? preference.getValue().toString() : null;
        // With no saved value yet, both the baseline and the stored preference become
        // ASPECT_FILL_SCREEN.
        if (initialAspectRatioName == null) {
            initialAspectRatioName = AspectRatio.ASPECT_FILL_SCREEN.name(); // by default
            preference.setValue(AspectRatio.ASPECT_FILL_SCREEN.name());
        }
        // getEntry returns the title paired with the stored name, which is why entries and values
        // must be set before this line.
        preference.setTitle(getString(R.string.preferences_video_aspect_ratio) + ": " + preference.getEntry().toString());
        preference.setOnPreferenceChangeListener((changedPreference, newValue) -> {
            AspectRatio newAspectRatio;
            try {
                newAspectRatio = AspectRatio.valueOf(newValue.toString());
                changedPreference.setTitle(getString(R.string.preferences_video_aspect_ratio) + ": " +
                        getString(newAspectRatio.getTitleResourceId()));
                // Picking the initial ratio again yields RESULT_CANCELED and any other ratio
                // yields RESULT_OK; each change overwrites the previous result.
                getActivity().setResult(
                        initialAspectRatioName.equals(newAspectRatio.name()) ?
                                Activity.RESULT_CANCELED : Activity.RESULT_OK);
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Wrong name of aspect ratio enumeration value:" + newValue.toString());
                return false;
            }
        });
    }

    @Override
    public void onFocusSent() {
        mHasFocus = true;
    }

    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }
}
