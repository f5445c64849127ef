/*
 * Unchecked failure whose text is stored in a wrapped cause, built from a fixed default, a given
 * string or a localized string resource; callers read the text through getCause().
 */
package org.garrivel.android.tvlab.data.source;

import android.content.Context;

public class FeatureNotAvailableException extends RuntimeException {

    public FeatureNotAvailableException() {
        super();
        initCause(new Throwable("The service does not support the feature requested!"));
    }

    public FeatureNotAvailableException(String message) {
        super();
        initCause(new Throwable(message));
    }

    public FeatureNotAvailableException(Context context, int localizedMessageId) {
        initCause(new Throwable(context.getString(localizedMessageId)));
    }
}
