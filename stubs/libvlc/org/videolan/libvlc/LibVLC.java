package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for LibVLC's LibVLC (its native libraries cannot load on the JVM): holds nothing.
 */
public class LibVLC {
    /**
     * Ignores the options; LibVLC starts a native instance with them.
     */
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
