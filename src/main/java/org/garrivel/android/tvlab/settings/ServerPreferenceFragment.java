/*
 * Shows a pane holding only the stream server list. onStart asks the data source for the current
 * server and fills the list from the locally held server set when the answer comes. Choosing a
 * server sends it to the server first: the listener refuses the framework's own update and sets
 * the value and title in the success callback. Progress is reported around each change to a host
 * that implements Listener, and errors appear in dialogs.
 */
package org.garrivel.android.tvlab.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;

public class ServerPreferenceFragment extends PreferenceFragmentCompat implements AppMenuPane {

    /**
     * Set by onFocusSent and never cleared in this class.
     */
    private boolean mHasFocus = false;

    private TvGuideDataContract dataSource;

    private Listener mListener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set here, before onStart, whose callbacks and listeners read system settings through it.
        dataSource = App.getComponent().getTvGuideDataSource();
        setPreferencesFromResource(R.xml.server_settings, rootKey);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement Listener get no progress calls.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // No progress indicator is shown for this load, only for changes.
        App.getComponent()
                .getTvGuideDataSource()
                .getStreamServerSetting(
                        streamServerItem -> {
                            // The pane may be gone before the answer comes.
                            if (!isAdded()) {
                                return;
                            }
                            initStreamServerPreferences(streamServerItem);
                        },
                        throwable -> {
                            // A failed load leaves the list in its XML state and shows the error
                            // in a dialog.
                            if (!isAdded()) {
                                return;
                            }
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.app_name)
                                    .setMessage(RetrofitErrorHelper.parseError(getContext(), throwable,
                                            getString(R.string.error_getting_stream_server_setting)))
                                    .setPositiveButton(R.string.button_label_ok, null)
                                    .show();
                        });
    }

    /**
     * Selects preferredServer, or the set's selected server when the load returned null. Entries
     * and values come from the set's titles and ids.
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

            // Cast to String because the entry values are server ids.
            dataSource.setStreamServerSetting((String) newValue, () -> {

                        if (mListener != null) {
                            // Dismissed before the isAdded check, so the host's progress closes
                            // even if the pane is gone.
                            mListener.dismissProgress();
                        }
                        if (!isAdded()) {
                            return;
                        }

                        // The item is looked up by id so the title shows its name and the set
                        // records it as selected.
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

                        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_name)
                            .setMessage(errorDescription)
                            .setPositiveButton(R.string.button_label_ok, null)
                            .show();

            });

            // Returning false keeps the old value unless the request succeeds.
            return false;
        });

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
    public void onFocusSent() {
        mHasFocus = true;
    }

    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }

    /**
     * Declared separately from GeneralSettingsFragment.Listener; a host must implement this one to
     * get progress calls from this pane.
     */
    public interface Listener {
        void showProgress();
        void dismissProgress();
    }

}
