package com.zalsalin.ddpexample;

import java.io.File;

/**
 * Helpers for the players' data source paths.
 */
public class PlayerUtil {

    /** True for a network URL (http, https, rtsp, rtmp, udp...), false for a local path. */
    public static boolean isStreaming(String path) {
        return path != null && path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") && !path.startsWith("file://");
    }

    /**
     * A null path is reported as missing rather than throwing.
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
