/*
 * Shows, in the app menu's content pane, the signed-in account's login, the app's first
 * installation date, the subscription expiry date and a subscribe link that contains the app
 * version. All fields are filled once in onCreateView from the injected data source, the package
 * manager and the language stored in Hawk under "language". The hosting activity calls onFocusSent
 * when it places the fragment, and isFocusReceived reports that flag back.
 */
package org.garrivel.android.tvlab.appmenu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;

import java.text.DateFormat;
import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.framework.app.App;

/**
 * Account info displaying fragment for the tv Menu activity
 */

public class AccountInfoFragment extends Fragment implements AppMenuPane {

    private static final String TAG = AccountInfoFragment.class.getSimpleName();

    @BindView(R.id.account_info_login)
    TextView mLoginView;
    @BindView(R.id.account_info_started)
    TextView mStartedDateView;
    @BindView(R.id.account_info_expires)
    TextView mExpirationDateView;
    @BindView(R.id.subscribe_link)
    TextView mAppWebLink;

    /**
     * Set only by onFocusSent and never cleared, so once set it stays true for the fragment's
     * lifetime.
     */
    private boolean mHasFocus = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.account_info_fragment2, container, false);
        ButterKnife.bind(this, view);

        // Get the account
        Account account = App.getComponent().getTvGuideDataSource().getAccount();

        // A null account leaves both the login and the expiry fields empty rather than failing.
        mLoginView.setText((account != null) ? account.getLogin() : "");

        mStartedDateView.setText(getInstallationTimeString());

        // Get language
        String lang = Hawk.get("language", "en");
        // Defaults to English when no language is stored; the locale chooses the month names and
        // field order the date formatter uses.
        Locale language = new Locale(lang);

        // Get the expiration date
        final Long expirationTimestampUnix = (account != null) ? account.getPacketExpirationUnixTimeSeconds() : null;
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, language);
        // The expiry is stored in Unix seconds, while DateFormat expects milliseconds, so 86400
        // becomes 86400000 before it is formatted.
        mExpirationDateView.setText(
                    (expirationTimestampUnix != null) ? dateFormat.format(expirationTimestampUnix * 1000L) : ""
                );

        // Show  link to subscribe
        try {
            PackageManager pm = (getContext()!=null)?getContext().getPackageManager():null;
            String packageName = (getContext()!=null)?getContext().getPackageName():null;
            // Without a context the version name is empty, so the link string is formatted with an
            // empty version. A NameNotFoundException only logs and leaves the link with its layout
            // text.
            String appVersionName = ((pm != null) ? pm.getPackageInfo(packageName, 0).versionName : "");
            mAppWebLink.setText(getString(R.string.login_screen_link, appVersionName));

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: ", e);
        }
        return view;
    }

    /**
     * Returns the first installation time in the FULL date style, or an empty string when there is
     * no context or any lookup fails, because every exception is swallowed.
     */
    private String getInstallationTimeString() {
        String installTime = "";
        String lang = Hawk.get("language", "en");
        Locale language = new Locale(lang);
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, language);

        try {
            PackageManager pm = (getContext()!=null)?getContext().getPackageManager():null;
            if (pm==null)
                return "";
            installTime = dateFormat.format(pm.getPackageInfo(getContext().getPackageName(), 0).firstInstallTime);
        } catch (Exception e) { }
        return installTime;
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
