/*
 * Static helpers for the UI layer: display size and dp-to-pixel conversion, toasts, duration
 * formatting, network and TV-mode checks, app version strings, HTML stripping and a no-op RxJava
 * subscription. Several methods form one chain. showPlaybackErrorReportDialog asks the user
 * whether to report an error; on yes, readLogCat dumps the device log into a size-capped string
 * and sendEmail hands it to a share chooser as plain text. No mutable state is kept, only
 * constants.
 */
package org.garrivel.android.tvlab.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.garrivel.android.tvlab.R;

import rx.Subscription;

/**
 * Miscellaneous GUI-layer utilities.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * time to delay the dismissal of playback error report dialog in seconds
     */
    private static final int DELAY_PLAYBACK_ERROR_SHOW_SECONDS = 15;

    /**
     * The private constructor stops instantiation, since the helpers are static.
     */
    private Utils() { }

    /**
     * Reads the default display through WindowManager, so the size is in pixels and reflects the
     * current orientation.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int textResourceId) {
        Toast.makeText(context, context.getString(textResourceId), Toast.LENGTH_LONG).show();
    }

    /**
     * Scales by the screen density and rounds to the nearest pixel. For example, 16 dp at density
     * 2.625 gives 42.0, which becomes 42 px.
     */
    public static int convertDpToPixel(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Format the elapsed duration in milliseconds to more readable format.
     * Examples:
     * <ul>
     *     <li>Less than 10 seconds: 00:08</li>
     *     <li>Less than 10 minutes: 05:38</li>
     *     <li>Less than 60 minutes: 29:37</li>
     *     <li>Hours: 1:09:19</li>
     * </ul>
     * @param millis the elapsed duration in milliseconds
     * @return formatted duration string
     */
    public static String formatMillis(int millis) {
        // Integer division splits the value into whole hours, minutes and seconds and drops any
        // leftover milliseconds. For example, 4159000 gives 1 hour with 559000 left, then 9
        // minutes with 19000 left, then 19 seconds, printed as "1:09:19".
        int hours = millis/(60*60*1000);
        int rem = millis%(60*60*1000);
        int minutes = rem/(60*1000);
        rem = rem%(60*1000);
        int seconds = rem/1000;

        // Hours appear only when non-zero and are not padded, so 38000 ms prints as "00:38".
        String hoursStr = "";
        if(hours > 0) {
            hoursStr = hours + ":";
        }

        String minutesStr = "";
        if(minutes >= 0) {
            if(minutes > 9) {
                minutesStr = "" + minutes + ":";
            } else {
                minutesStr = "0" + minutes + ":";
            }
        }

        // Seconds are zero-padded to two digits, like minutes above, so 5 s prints as "05".
        String secondsStr = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;

        return hoursStr + minutesStr + secondsStr;
    }

    /**
     * Get a dummy no-op subscription.
     * @return the dummy no-op subscription object
     */
    public static Subscription createDummySubscription() {
        // The returned subscription never changes state: unsubscribe does nothing and
        // isUnsubscribed always reports false.
        return new Subscription() {
            @Override
            public void unsubscribe() {
                // do nothing
            }

            @Override
            public boolean isUnsubscribed() {
                return false;
            }
        };
    }

    /*
     * Scale the video view to 95% of the screen size
     * and set margins around it.
     */
    public void overScan(Activity activity, VideoView videoView)
    {
        // Each side gets a 2.5% margin and the view gets 95% of each dimension, so the margins
        // plus the view fill 100% of the screen.
        final double MEDIA_WIDTH = 0.95;
        final double MEDIA_HEIGHT = 0.95;
        final double MEDIA_LEFT_MARGIN = 0.025;
        final double MEDIA_RIGHT_MARGIN = 0.025;
        final double MEDIA_TOP_MARGIN = 0.025;
        final double MEDIA_BOTTOM_MARGIN = 0.025;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // For a 1920x1080 display this gives a 1824x1026 view with left and right margins of 48
        // and top and bottom margins of 27.
        int width = (int) (metrics.widthPixels * MEDIA_WIDTH);
        int height = (int) (metrics.heightPixels * MEDIA_HEIGHT);

        int left = (int) (metrics.widthPixels * MEDIA_LEFT_MARGIN);
        int top = (int) (metrics.heightPixels * MEDIA_TOP_MARGIN);
        int right = (int) (metrics.widthPixels * MEDIA_RIGHT_MARGIN);
        int bottom = (int) (metrics.heightPixels * MEDIA_BOTTOM_MARGIN);
        // FrameLayout.LayoutParams are set directly, so the VideoView's parent must accept that
        // type.
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(width, height);
        lp.setMargins(left, top, right, bottom);

        videoView.setLayoutParams(lp);

    }

    /**
     * Get the duration of a local media file
     * @param filePath path of the remote file or the file itself
     * @return duration in milliseconds
     */
    public static long getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // On API 14 and later the header-map overload is used, with an empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                retriever.setDataSource(filePath, new HashMap<String, String>());
            else
                retriever.setDataSource(filePath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // parseLong throws NumberFormatException if the metadata key is missing, because the
            // null string cannot be parsed.
            return Long.parseLong(time);
        } finally {
            // Release runs in finally, so the retriever is freed on both success and failure; an
            // IOException from release is only printed.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Check if there is an active network connection (Mobile or Wi-Fi) available
     * @param context the Activity context
     * @return <code>true</code> if the network is available
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A connection that is still being set up also counts as available. With no active network
        // the info is null and the result is false.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Get the application version from the application package info.
     * @param context the Activity context
     * @return A string to be used in the login activity layout
     */
    public static String getAppVersionString(Context context) {
        String version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // The version name is inserted into the login_screen_link format string.
            version = context.getString(R.string.login_screen_link, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionString: ", e);
            // If the package lookup fails, the same format string is filled with an empty version.
            version = context.getString(R.string.login_screen_link, "");
        }
        return version;
    }

    /**
     * Get the application version from the application package info and strip the build number.
     * @param context the Activity context
     * @return A string without build number
     */
    public static String getAppVersionWithoutBuildNumber(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Cuts after the last dot and keeps the dot. For example, "2.3.145" becomes "2.3.". A
            // name with no dot gives lastIndexOf of -1 and so an empty string.
            version = packageInfo.versionName.substring(0, packageInfo.versionName.lastIndexOf('.') + 1);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionWithoutBuildNumber: ", e);
        }
        return version;
    }

    public static String stripHtml(String html) {
        // A null input returns null rather than throwing.
        if(html == null) {
            return null;
        } else {
            // From API 24 (N) the overload with a flags argument is used, here with flags 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, 0).toString();
            }
            return Html.fromHtml(html).toString();
        }
    }

    public static String readLogCat() {
        Process process = null;
        try {
            StringBuilder logBuilder = new StringBuilder();

            // The "-d" option makes logcat dump the current buffer and exit instead of streaming,
            // so the read loop ends.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    4096);
            String line;
            String separator = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                // The text is capped near 900,000 characters. The check counts only the line and
                // not the separator, so the total can slightly exceed the cap. Once a line would
                // cross it, " ..." is appended and reading stops.
                if(logBuilder.length() + line.length() < 900_000) {
                    logBuilder.append(line);
                    logBuilder.append(separator);
                } else {
                    logBuilder.append(" ...");
                    break;
                }
            }
            return logBuilder.toString();
        } catch (Exception e){
            Log.e(TAG, "readLogCat: ", e);
            // Any failure while starting or reading the process yields an empty string instead of
            // an exception.
            return "";
        } finally {
            // Also closes the process's streams.
            if (process != null)
                process.destroy();
        }
    }

    public static void sendEmail(Context context, String chooserTitle, String subject, String body) {
        // This is a generic ACTION_SEND with no recipient, so the user picks the target app and
        // address in the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
                .putExtra("exit_on_sent", true);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void showPlaybackErrorReportDialog(Context context) {

        // The positive button reads the log only when pressed, so the logcat dump is not taken
        // unless the user agrees.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.error_media_player)
                .setMessage(R.string.message_confirmation_report_playback_error)
                .setPositiveButton(R.string.dialog_button_yes, (dialogInterface, i) -> sendEmail(context,
                        context.getString(R.string.message_confirmation_chooser_title),
                        context.getString(R.string.error_media_player),
                        readLogCat()))
                .setNegativeButton(R.string.dialog_button_no, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // The dialog closes itself after 15 × 1000 = 15000 ms if it is still open; the isShowing
        // check skips a dialog the user already closed.
        handler.postDelayed(() -> {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        }, DELAY_PLAYBACK_ERROR_SHOW_SECONDS * 1000);
    }

    public static boolean isTvDeviceWithUiModeCheck(Context context) {
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        // The result is false when the UiModeManager service is unavailable (null).
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Unlike isTvDeviceWithUiModeCheck, this method does not read the context at all.
     */
    public static boolean isTvDevice(Context context) {
        // always reports a TV device
        return true;
    }


    /**
     * These constants hold the same fractions that overScan declares locally.
     */
    public interface MediaDimensions {
        double MEDIA_WIDTH = 0.95;
        double MEDIA_HEIGHT = 0.95;
        double MEDIA_LEFT_MARGIN = 0.025;
        double MEDIA_RIGHT_MARGIN = 0.025;
        double MEDIA_TOP_MARGIN = 0.025;
        double MEDIA_BOTTOM_MARGIN = 0.025;
    }

}
