/*
 * Shows login and password fields filled from Hawk storage and logs in either from the button or,
 * when both stored values exist, straight from handleIntent. handleIntent runs on creation and
 * again on each new intent, first deleting the stored pair when asked to. login refuses a second
 * request while one is running, and it also refuses empty values. It then asks the TV guide data
 * source to log in. On success it stores the pair and replaces the task with the guide; on failure
 * it clears the busy state and shows a parsed error.
 */
package org.garrivel.android.tvlab.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;

/**
 * The launcher: logs the subscriber in, keeps the credentials for the silent logins of the other
 * screens and opens the TV guide. Stored credentials are used at once unless the intent asks to
 * forget them (INTENT_EXTRA_RESET_LOGIN) or not to log in automatically (INTENT_EXTRA_AUTO_LOGIN).
 */
public class LoginActivity extends AppCompatActivity {

    public static final String INTENT_EXTRA_RESET_LOGIN = "INTENT_EXTRA_RESET_LOGIN";
    public static final String INTENT_EXTRA_AUTO_LOGIN = "INTENT_EXTRA_AUTO_LOGIN";

    private EditText mLoginView;
    private EditText mPasswordView;
    private ProgressModalView mProgressView;
    /**
     * Set when a request is sent and cleared only on failure; success finishes the activity, so
     * the flag is never reset there.
     */
    private boolean mLoginInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mLoginView = findViewById(R.id.login_name);
        mPasswordView = findViewById(R.id.login_password);
        mProgressView = findViewById(R.id.login_progress);
        ((TextView) findViewById(R.id.login_version)).setText(Utils.getAppVersionString(this));
        // Only the login is trimmed; the password is sent exactly as typed, spaces included.
        findViewById(R.id.login_button).setOnClickListener(v ->
                login(mLoginView.getText().toString().trim(), mPasswordView.getText().toString()));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(INTENT_EXTRA_RESET_LOGIN, false)) {
            // Deleting before the reads below leaves both fields empty and makes the automatic
            // login impossible.
            Hawk.delete("login");
            Hawk.delete("password");
        }
        String login = Hawk.get("login", null);
        String password = Hawk.get("password", null);
        mLoginView.setText(login);
        mPasswordView.setText(password);
        // The auto-login extra defaults to true, so a plain launch with stored credentials goes
        // straight on; false only fills the fields.
        if (login != null && password != null && intent.getBooleanExtra(INTENT_EXTRA_AUTO_LOGIN, true)) {
            login(login, password);
        }
    }

    private void login(String login, String password) {
        if (mLoginInProgress) {
            return;
        }
        // Checked before the busy flag is set, so an empty field leaves the screen ready for
        // another try.
        if (login.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.error_login_or_password_empty, Toast.LENGTH_LONG).show();
            return;
        }
        mLoginInProgress = true;
        mProgressView.show(R.string.progress_logging_in);
        App.getComponent().getTvGuideDataSource().login(login, password,
                () -> {
                    // Credentials are saved only after the data source accepts them, so a failed
                    // attempt keeps the previous pair.
                    Hawk.put("login", login);
                    Hawk.put("password", password);
                    Intent intent = new Intent(this, TvGuideActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task before the guide starts, so this
                    // screen is not left underneath it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                },
                throwable -> {
                    // Reset so the button and a later intent can start a new attempt.
                    mLoginInProgress = false;
                    mProgressView.dismiss();
                    Toast.makeText(this, RetrofitErrorHelper.parseError(this, throwable,
                            getString(R.string.error_login_or_data_access)), Toast.LENGTH_LONG).show();
                });
    }
}
