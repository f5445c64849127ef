package org.garrivel.android.tvlab.framework.utils;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Audio capabilities of the device.
 */
public class AudioUtils {

    /** True if a decoder of the device supports the given MIME type. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isDecoderAvailable(String mimeType) {
        // Lists every codec, encoders included, so encoders are skipped. This constructor and
        // getCodecInfos need API 21.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Case-insensitive, so "audio/AC3" matches "audio/ac3".
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
