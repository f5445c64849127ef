/*
 * Turns a failure from a network or data call into a message for the user, falling back to
 * defaultMessage for a null or unrecognised throwable.
 */
package org.garrivel.android.tvlab.framework.retrofit;

import android.content.Context;
import android.util.Log;

import retrofit2.HttpException;

import java.io.IOException;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.DataSourceException;

public class RetrofitErrorHelper {

    public static String parseError(Context ctx, Throwable t, String defaultMessage) {
        String message = defaultMessage;

        if (t == null)
            return message;

        Log.d(RetrofitErrorHelper.class.getSimpleName(),"login: error message "+t.getMessage());

        // Checks run in order and the first match wins: IOException gives the no-connection text,
        // HttpException the HTTP error text, and DataSourceException its own message.
        if (t instanceof IOException)
            message = ctx.getString(R.string.error_no_internet_connection);
        else if (t instanceof HttpException)
            message = ctx.getString(R.string.error_http_exception);
        else if (t instanceof DataSourceException)
            message = t.getMessage();

        return message;
    }
}
