// Stand-in for the Crashlytics (Fabric) crash reporting SDK, which no registry here serves: the two
// static calls this app makes pass their text on to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    /**
     * Only writes to logcat; the real SDK also records the throwable as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
