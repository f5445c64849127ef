/*
 * Drives the login screen through its form. Each test starts LoginActivity against the provider
 * server started in setUp, fills the name and password fields and clicks the button. It then
 * checks what Hawk stores, which toast shows and which activity comes next. A successful login
 * finishes the activity and starts TvGuideActivity; a failed one leaves the screen open with an
 * error toast and stores nothing.
 */
package org.garrivel.android.tvlab.login;

import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.GuideTestSupport;
import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context context;

    /**
     * Runs before each test, so every login reaches a running provider.
     */
    @Before
    public void setUp() throws Exception {
        ProviderTestSupport.startProvider();
        context = RuntimeEnvironment.getApplication();
    }

    private LoginActivity startLogin(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // for submit.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields first, then clicks, which is where the form is checked and the login is
     * sent.
     */
    private void submit(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login_name)).setText(login);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void theManifestsLauncherIsTheLoginScreen() {
        // The launch intent comes from the manifest's launcher entry, and its component must be
        // LoginActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void aKnownUserIsLoggedInAndTheGuideShowsThePlaylistsCategories() {
        LoginActivity activity = startLogin(new Intent(context, LoginActivity.class));
        submit(activity, USER, PASSWORD);
        // The login finishes asynchronously, and the activity finishing marks success.
        await(activity::isFinishing);

        // The credentials are stored in Hawk under the keys login and password.
        assertEquals(USER, Hawk.get("login"));
        assertEquals(PASSWORD, Hawk.get("password"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvGuideActivity.class.getName(), next.getComponent().getClassName());

        // Runs the intent that the login started, to check that the guide lists the playlist's
        // groups.
        TvGuideActivity guide = GuideTestSupport.startGuide(next);
        assertTrue(GuideTestSupport.categoryTitles(guide).containsAll(java.util.List.of("News", "Sports", "Movies")));
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginScreenWithTheError() {
        LoginActivity activity = startLogin(new Intent(context, LoginActivity.class));
        submit(activity, USER, "wrong");
        // Waits for the toast, because the server's refusal arrives asynchronously.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(context.getString(R.string.error_http_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused login stores nothing.
        assertNull(Hawk.get("login"));
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheForm() {
        LoginActivity activity = startLogin(new Intent(context, LoginActivity.class));
        submit(activity, USER, "");

        // No wait is needed: the empty password is refused on the click itself, and the progress
        // view never shows.
        assertEquals(context.getString(R.string.error_login_or_password_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(((ProgressModalView) activity.findViewById(R.id.login_progress)).isShowing());
    }

    @Test
    public void resetForgetsTheStoredCredentialsAndDoesNotLogIn() {
        // Credentials are stored first, so the reset has something to clear.
        Hawk.put("login", USER);
        Hawk.put("password", PASSWORD);
        LoginActivity activity = startLogin(new Intent(context, LoginActivity.class)
                .putExtra(LoginActivity.INTENT_EXTRA_RESET_LOGIN, true));

        assertNull(Hawk.get("login"));
        assertNull(Hawk.get("password"));
        // The name field starts empty and the activity stays open, so no automatic login took
        // place.
        assertEquals("", ((EditText) activity.findViewById(R.id.login_name)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
