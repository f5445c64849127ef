package org.garrivel.android.tvlab.vod;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's framework resources are a phone's, where a view off the window counts as in touch
 * mode and refuses focus; on a TV it does not (config_defaultInTouchMode is false there).
 */
@Implements(Resources.class)
public class TvResourcesShadow extends ShadowResources {

    /**
     * 0 means not looked up yet, so the lookup runs on the first call only.
     */
    private static int defaultInTouchMode;

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        if (defaultInTouchMode == 0) {
            defaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        }
        // Only that one flag is forced false; every other boolean comes from the real method,
        // called directly so this shadow is not reentered.
        return id != defaultInTouchMode && reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
