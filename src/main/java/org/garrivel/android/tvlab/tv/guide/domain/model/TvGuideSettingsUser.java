package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * Placeholder for settings associated with the user.
 */
public class TvGuideSettingsUser {

    /**
     * Initializes a new instance of the {@link TvGuideSettingsUser} instance.
     */
    public TvGuideSettingsUser() {}
}
