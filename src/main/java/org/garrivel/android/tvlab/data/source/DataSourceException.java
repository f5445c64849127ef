/*
 * Failure whose text lives in a wrapped cause; getMessage reads it back from that cause instead of
 * from its own detail message.
 */
package org.garrivel.android.tvlab.data.source;

import android.content.Context;

public class DataSourceException extends Throwable {

    public DataSourceException(String message) {
        super();
        initCause(new Throwable(message));
    }

    public DataSourceException(Context context, int localizedMessageId) {
        initCause(new Throwable(context.getString(localizedMessageId)));
    }

    @Override
    public String getMessage() {
        return getCause().getMessage();
    }
}
