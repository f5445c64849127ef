package org.garrivel.android.tvlab.framework;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * A custom {@link FileProvider} to allow file sharing.
 * <p>
 * Make sure that the authority tag in manifest matches the return value
 * from <b>getAuthority()</b>.
 * </p>
 */
public class GenericFileProvider extends FileProvider {

    /**
     * Must match the provider authority declared in the manifest, otherwise file URIs cannot be
     * resolved.
     */
    public static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".fileprovider";
    }
}
