/*
 * Shows the general settings pane: a preference screen whose language, stream server, stream
 * bitrate and remote control model lists are filled from the data source's system settings, plus
 * parent code and favourite-warning entries that business rules can hide. onCreatePreferences must
 * run first, since it sets dataSource, which the init and load methods read. onStart then asks the
 * server for the current language and stream server and refreshes those two lists when the answers
 * come. Each list's change listener sends the choice to the server and refuses the framework's own
 * update, applying the new value and title only in the success callback.
 */
package org.garrivel.android.tvlab.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.orhanobut.hawk.Hawk;

import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.appmenu.AppMenuTag;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.domain.model.StreamBitrate;
import org.garrivel.android.tvlab.domain.model.StreamBitrateSet;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageOption;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageSettingSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements DialogPreference.TargetFragment so the parent code dialog, whose target is set to
 * this fragment, can look its preference up here by key.
 */
public class GeneralSettingsFragment extends PreferenceFragmentCompat implements DialogPreference.TargetFragment, AppMenuPane {

    public static final String TAG = GeneralSettingsFragment.class.getSimpleName();

    public static final int REQUEST_CODE_CHANGE_PASSWORD = 1;

    /**
     * Set by onFocusSent and never cleared in this class; isFocusReceived reports it to the app
     * menu.
     */
    private boolean mHasFocus = false;

    private TvGuideDataContract dataSource;

    /**
     * The host activity when it implements Listener, otherwise null, which is why every progress
     * call is guarded.
     */
    private Listener mListener;

    /**
     * Counts the answers to the two loads started in onStart, so the single progress indicator
     * shown there is dismissed only once both have answered, whichever comes first.
     */
    private int initialSectionLoadingCount = 0;

    /*
        Called during onCreate():
        Supply the preference XML resource here
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Must be set before the init calls below, which all read system settings through it.
        dataSource = App.getComponent().getTvGuideDataSource();

        setPreferencesFromResource(R.xml.general_settings, rootKey);

        // The lists are first filled from the locally held system settings; onStart later
        // refreshes language and server once the server answers.
        initLanguagePreferences();

        initDeviceModelPreferences();

        initBitratePreferences();

        // Both parent code entries are hidden when the rule is off.
        if (BusinessRule.SETTING_PARENT_CONTROL_PASSWORD.no()) {
            findPreference(getString(R.string.pref_key_user_code)).setVisible(false);
            findPreference(getString(R.string.pref_key_user)).setVisible(false);
        }

        if (BusinessRule.SETTING_WARNING_ON_FAVORITE_DELETION.no()) {
            findPreference(getString(R.string.pref_key_remove_favourites)).setVisible(false);
            findPreference(getString(R.string.pref_key_warnings_category)).setVisible(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing Listener receives progress calls; any other host gets none.
        if (context instanceof GeneralSettingsFragment.Listener) {
            mListener = (GeneralSettingsFragment.Listener) context;
        }
    }


    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Parent code preferences get the custom dialog; any other dialog preference falls through
        // to the default handling at the end.
        if (preference instanceof ParentCodePreference) {

            DialogFragment f = ParentCodePreference.ParentCodeDialogFragment.newInstance(preference.getKey());
            if (f != null) {
                // The dialog finds its preference through its target fragment, using the key
                // passed to newInstance, so the target must be this fragment.
                f.setTargetFragment(this, REQUEST_CODE_CHANGE_PASSWORD);
                f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
                return;
            }
        }
        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Called when the view preference is created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mListener != null) {
            // One indicator covers both loads below; see initialSectionLoadingCount for when it
            // closes.
            mListener.showProgress();
        }

        // Reset on every start, so a restarted pane again waits for two answers before dismissing
        // progress.
        initialSectionLoadingCount = 0;

        // The answer itself is not used: initLanguagePreferences rereads the language set from
        // system settings.
        dataSource.getLanguageSetting(languageSetting -> {
            // Post-increment: the first answer sees 0 and leaves progress up, the second sees 1
            // and dismisses it. All four callbacks share the counter, so a failure counts as an
            // answer too.
            if (initialSectionLoadingCount++ > 0) {
                if (mListener != null) {
                    mListener.dismissProgress();
                }
            }
            // The pane may be gone before the answer comes.
            if (!isAdded()) {
                return;
            }

            initLanguagePreferences();

        }, throwable -> {
            if (initialSectionLoadingCount++ > 0) {
                if (mListener != null) {
                    mListener.dismissProgress();
                }
            }
            if (!isAdded()) {
                return;
            }

            String errorDescription = RetrofitErrorHelper.parseError(getContext(),
                    throwable, getString(R.string.error_getting_language_setting));

            Toast.makeText(getContext(), errorDescription, Toast.LENGTH_LONG).show();
        });

        // Unlike the language load, this answer is passed on and shown as the selected server.
        dataSource.getStreamServerSetting(streamServerItem -> {
            if (initialSectionLoadingCount++ > 0) {
                if (mListener != null) {
                    mListener.dismissProgress();
                }
            }
            if (!isAdded()) {
                return;
            }

            initStreamServerPreferences(streamServerItem);
        }, throwable -> {
            if (initialSectionLoadingCount++ > 0) {
                if (mListener != null) {
                    mListener.dismissProgress();
                }
            }
            if (!isAdded()) {
                return;
            }

            String errorDescription = RetrofitErrorHelper.parseError(getContext(),
                    throwable, getString(R.string.error_getting_stream_server_setting));

            Toast.makeText(getContext(), errorDescription, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Fills the language list from the system settings set and chooses its current value from what
     * Hawk stores locally.
     */
    private void initLanguagePreferences() {

        ListPreference selectionList = findPreference(getString(R.string.pref_key_app_language));

        final TvGuideLanguageSettingSet languageSettingSet = dataSource.getSystemSettings().getLanguageSettingsSet();

        selectionList.setEntries(languageSettingSet.getPreferenceTitlesArray());
        selectionList.setEntryValues(languageSettingSet.getPreferenceIdsArray());

        //initial value
        TvGuideLanguageOption selectedLanguage = languageSettingSet.getSelectedLanguage();
        // The code stored under "language" wins, defaulting to the set's selected code. Example:
        // the set selects en and Hawk holds de, so the set's selected code becomes de and the
        // title shows de's name.
        String key = Hawk.get("language", selectedLanguage.getLanguageCode());

        if (!key.equals(selectedLanguage.getLanguageCode())) {
            languageSettingSet.setSelectedLanguageCode(key);
        }

        String languageName = languageSettingSet.getLanguageNameByCode(key);

        // if stored language not found, fall back to the currently selected one
        if (languageName == null) {
            key = selectedLanguage.getLanguageCode();
            languageName = languageSettingSet.getLanguageNameByCode(key);
        }

        selectionList.setDefaultValue(key);
        selectionList.setValue(key);
        selectionList.setTitle(getString(R.string.preferences_app_category_language) + ": " + languageName);

        // The listener returns false, so the list keeps its old value until the server accepts the
        // change; the success callback then sets the value and title itself.
        selectionList.setOnPreferenceChangeListener((preference, newValue) -> {

            final String languageCode = newValue.toString();

            if (mListener != null) {
                mListener.showProgress();
            }

            // On success the choice is stored in Hawk and the set, the default locale and the
            // resources' configuration are switched, and the menu activity is restarted so its
            // views load strings in the new language.
            dataSource.setLanguageSetting(languageCode,
                    () -> {
                        if (mListener != null) {
                            mListener.dismissProgress();
                        }

                        String newLanguageName = languageSettingSet.getLanguageNameByCode(languageCode);

                        ((ListPreference) preference).setValue(languageCode);
                        preference.setTitle(getString(R.string.preferences_app_category_language) + ": " + newLanguageName);

                        // save setting locally
                        Hawk.put("language", languageCode);
                        languageSettingSet.setSelectedLanguageCode(languageCode);

                        // rebuild activity with new language resource
                        Locale locale = new Locale(languageCode);
                        Locale.setDefault(locale);
                        Resources resources = getResources();
                        Configuration configuration = resources.getConfiguration();
                        configuration.setLocale(locale);
                        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

                        Intent intent = new Intent(getActivity(), AppMenuActivity.class);
                        // CLEAR_TOP brings AppMenuActivity back to the top of the stack. The
                        // source extra is carried over, defaulting to the TV guide when it is
                        // absent, and the settings menu is reopened.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(AppMenuActivity.INTENT_EXTRA_SOURCE,
                                getActivity().getIntent().getIntExtra(AppMenuActivity.INTENT_EXTRA_SOURCE, AppMenuActivity.INTENT_EXTRA_SOURCE_TV_GUIDE));
                        intent.putExtra(AppMenuActivity.INTENT_EXTRA_INITIAL_SELECTION, AppMenuTag.SETTINGS.name());

                        startActivity(intent);
                        // Sticky, so a guide stopped under the menu gets it when it starts again.
                        EventBus.getDefault().postSticky(new LocaleChangedEvent());
                    },
                    throwable -> {
                        if (mListener != null) {
                            mListener.dismissProgress();
                        }

                        String errorDescription = RetrofitErrorHelper.parseError(getContext(),
                                throwable, getString(R.string.error_saving_language_preference));

                        // On failure the list keeps its previous value, because the listener
                        // returned false.
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.app_name)
                                .setMessage(errorDescription)
                                .setPositiveButton(R.string.button_label_ok, null)
                                .show();
                    }
            );

            return false;
        });

    }

    /**
     * Selects preferredServer, or the set's selected server when the load gave null. It is called
     * only from onStart's success callback, so the list keeps its XML state until the server
     * answers.
     */
    private void initStreamServerPreferences(@Nullable TvGuideStreamServerItem preferredServer) {

        final ListPreference selectionList = findPreference(getString(R.string.pref_key_connection_server));

        TvGuideStreamServersSet streamServersSet = dataSource.getSystemSettings().getStreamServersSet();

        selectionList.setEntries(streamServersSet.getPreferenceTitlesArray());
        selectionList.setEntryValues(streamServersSet.getPreferenceIdsArray());

        // initial value
        if (preferredServer == null) {
            preferredServer = streamServersSet.getSelectedServer();
        }

        selectionList.setDefaultValue(preferredServer.getId());
        selectionList.setValue(preferredServer.getId());
        selectionList.setTitle(getString(R.string.preferences_connection_category_server) + ": " + preferredServer.getTitle());

        // handle user change
        selectionList.setOnPreferenceChangeListener((changedPreference, newValue) -> {

            if (mListener != null) {
                mListener.showProgress();
            }

            // Cast to String because the entry values come from the set's id array.
            dataSource.setStreamServerSetting((String) newValue, () -> {

                if (mListener != null) {
                    mListener.dismissProgress();
                }
                // Progress is dismissed before the isAdded check, so the host's indicator closes
                // even when the pane is gone.
                if (!isAdded()) {
                    return;
                }

                // The new item is looked up by the chosen id so the title shows its name and the
                // set records it as selected.
                TvGuideStreamServerItem newServerItem = streamServersSet.getServerById(newValue.toString());

                ((ListPreference) changedPreference).setValue(newServerItem.getId());
                changedPreference.setTitle(getString(R.string.preferences_connection_category_server) + ": " + newServerItem.getTitle());

                streamServersSet.setSelectedServer(newServerItem, true);

            }, throwable -> {
                if (mListener != null) {
                    mListener.dismissProgress();
                }
                if (!isAdded()) {
                    return;
                }

                String errorDescription = RetrofitErrorHelper.parseError(getContext(),
                        throwable, getString(R.string.error_saving_stream_server_preference));

                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(errorDescription)
                        .setPositiveButton(R.string.button_label_ok, null)
                        .show();

            });

            // As with the language list, returning false keeps the old selection unless the
            // request succeeds.
            return false;
        });

    }

    /**
     * Hidden when the business rule turns bitrate off or the data source has no bitrate options;
     * then no entries or listener are set.
     */
    private void initBitratePreferences() {

        ListPreference selectionList = findPreference(getString(R.string.pref_key_connection_bitrate));

        if (BusinessRule.SETTING_STREAM_BITRATE.no() || !dataSource.hasPlaybackBitrateOptions()) {
            selectionList.setVisible(false);
            return;
        }

        final StreamBitrateSet streamBitrateSet = dataSource.getSystemSettings().getStreamBitrateSet();

        // Entry values are bitrate ids as strings, matching the String.valueOf(id) set as value
        // below and the Integer.parseInt applied to newValue.
        selectionList.setEntryValues(streamBitrateSet.getPreferenceIdsArray());
        selectionList.setEntries(streamBitrateSet.getPreferenceTitlesArray(getContext()));

        // initial value
        StreamBitrate currentBitrate = streamBitrateSet.getSelectedStreamBitrate();

        selectionList.setValue(String.valueOf(currentBitrate.getId()));
        selectionList.setDefaultValue(currentBitrate.getId());
        selectionList.setTitle(getString(R.string.preferences_connection_category_bitrate) + ": " + getString(currentBitrate.getTitleRes()));

        // handle user change
        selectionList.setOnPreferenceChangeListener((changedPreference, newValue) -> {

            if (mListener != null) {
                mListener.showProgress();
            }

            // The chosen string is parsed to an int id before sending; a non-numeric value would
            // throw NumberFormatException here.
            dataSource.setStreamBitrateSetting(Integer.parseInt((String) newValue), () -> {

                if (mListener != null) {
                    mListener.dismissProgress();
                }
                if (!isAdded()) {
                    return;
                }

                setBitratePreferenceById(changedPreference, streamBitrateSet, newValue.toString());

            }, throwable -> {
                if (mListener != null) {
                    mListener.dismissProgress();
                }
                if (!isAdded()) {
                    return;
                }

                String errorDescription = RetrofitErrorHelper.parseError(getContext(),
                        throwable, getString(R.string.error_setting_bitrate_selection));

                // Bitrate failures are reported in a toast rather than a dialog.
                Toast.makeText(getContext(), errorDescription, Toast.LENGTH_LONG).show();
            });

            return false;
        });

    }

    /**
     * Applies a bitrate id string to the list. Example: newValue "2" becomes the list value, and
     * the title uses the title resource of findBitrateById(2).
     */
    private void setBitratePreferenceById(Preference preference, StreamBitrateSet bitrateSet, String newValue) {
        Integer newBitrateId = Integer.parseInt(newValue);

        ((ListPreference) preference).setValue(newValue);
        preference.setTitle(getString(R.string.preferences_connection_category_bitrate) + ": " + getString(bitrateSet.findBitrateById(newBitrateId).getTitleRes()));
    }


    /**
     * Fills the remote control model list from system settings, with model ids held as strings.
     * Unlike the other lists, changing it shows no progress indicator.
     */
    private void initDeviceModelPreferences() {

        final ListPreference selectionList = findPreference(getString(R.string.pref_key_remote_control_category_model));

        final TvGuideDeviceModelSetting deviceModelSetting = dataSource.getSystemSettings().getDeviceModelSetting();

        selectionList.setEntries(deviceModelSetting.getPreferenceTitlesArray());
        selectionList.setEntryValues(deviceModelSetting.getPreferenceIdsArray());

        // initial value
        String deviceModelName = deviceModelSetting.getSelectedDeviceModelName();

        // The default and current values are the model id, like the entry values.
        selectionList.setDefaultValue(String.valueOf(deviceModelSetting.getSelectedDeviceModelId()));
        selectionList.setValue(String.valueOf(deviceModelSetting.getSelectedDeviceModelId()));
        selectionList.setTitle(getString(R.string.preferences_remote_control_category_model) + ": " + deviceModelName);

        // handle user change
        selectionList.setOnPreferenceChangeListener((changedPreference, newValue) -> {

            // On success the string is parsed to a Long to find the model's name and store the
            // selection, while the list value stays the string.
            dataSource.setDeviceModelSetting((String) newValue, () -> {

                    String modelIdString = newValue.toString();
                    Long newModelId = Long.parseLong(modelIdString);

                    ((ListPreference) changedPreference).setValue(modelIdString);
                    changedPreference.setTitle(getString(R.string.preferences_remote_control_category_model) + ": " + deviceModelSetting.getModelNameById(newModelId));

                    deviceModelSetting.setSelectedDeviceModelId(newModelId);
                },
                throwable -> {

                    String errorDescription = RetrofitErrorHelper.parseError(getContext(),
                            throwable, getString(R.string.error_setting_device_model));

                    Toast.makeText(getContext(), errorDescription, Toast.LENGTH_LONG).show();
                });

            // Returning false leaves the old model selected until the success callback sets the
            // new one.
            return false;
        });
    }

    /**
     * Called by the app menu when it hands focus to this pane.
     */
    @Override
    public void onFocusSent() {
        mHasFocus = true;
    }

    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }

    /**
     * Implemented by the host activity to show and hide one progress indicator. Language, server
     * and bitrate changes call show and dismiss in pairs, while the two initial loads share a
     * single show.
     */
    public interface Listener {
        void showProgress();

        void dismissProgress();
    }

}
