package org.garrivel.android.tvlab.framework.m3u;

/**
 * Receives the parts of an M3U playlist as {@link M3UParser} reads them.
 */
public interface M3UHandler {

    /**
     * Called for every "#EXTM3U" line, so possibly more than once.
     */
    void onReadEXTM3U(M3UHead head);

    /**
     * Called once per entry, only after its URL line has been read.
     */
    void onReadEXTINF(M3UItem item);
}
