/*
 * Runs under the Robolectric runner and sends HTTP traffic through a proxy on localhost at the
 * chosen port before anything starts. show builds and sets up an activity from an intent, then
 * waits three seconds. It then prints the activity's class name and the visible texts of its
 * window. start opens the package's launcher intent and may fill in and click the login form. It
 * then waits for the screen to finish or for a toast, and prints either the toast or the screen
 * that was started next.
 */
package org.garrivel.android.tvlab;

import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the App from the manifest, then the manifest's launcher
 * activity, and prints what its screen shows. With -Dlogin and -Dpassword it logs in and prints the
 * screen that follows. The provider's stand-in must serve on -Dprovider.port (default 8765); see
 * the README. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Set before the app starts, so HTTP clients that follow the JVM proxy settings reach
        // localhost on the given port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("provider.port", "8765"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = show(launcher);

        String login = System.getProperty("login");
        if (login != null) {
            ((EditText) activity.findViewById(R.id.login_name)).setText(login);
            ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            activity.findViewById(R.id.login_button).performClick();
            // Either outcome ends the wait: the login screen finishes on success and shows a toast
            // on an empty field or a failed request.
            await(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                // Robolectric records the started intent rather than running it, so show launches
                // it by hand.
                show(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition becomes true only after 3000 ms, so this wait is a pause that gives
        // background loading time before printing.
        long until = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > until);
        System.out.println("Screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so empty form fields still show up;
            // newlines are flattened to keep one output line per view.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown.replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
