package org.garrivel.android.tvlab.framework.video;

import org.garrivel.android.tvlab.domain.model.AspectRatio;

/**
 * Works out the video view size for an aspect ratio from the display and stream sizes. The ratio
 * starts as fill screen; getNextAspectRatio cycles through the ratios in their declared order.
 */
public class VideoAspectRatioHelper {

    private final int displayWidth;
    private final int displayHeight;
    private int streamWidth;
    private int streamHeight;
    private AspectRatio aspectRatio = AspectRatio.ASPECT_FILL_SCREEN;

    public VideoAspectRatioHelper(int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public void setStreamWidth(int streamWidth) {
        this.streamWidth = streamWidth;
    }

    public void setStreamHeight(int streamHeight) {
        this.streamHeight = streamHeight;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public AspectRatio getNextAspectRatio() {
        AspectRatio[] ratios = AspectRatio.values();
        // Wraps from the last declared ratio back to the first. The current ratio is not changed.
        return ratios[(aspectRatio.ordinal() + 1) % ratios.length];
    }

    public int getVideoWidth() {
        return getVideoSize()[0];
    }

    public int getVideoHeight() {
        return getVideoSize()[1];
    }

    /** Width and height of the video view for the current ratio. */
    private int[] getVideoSize() {
        boolean streamKnown = streamWidth > 0 && streamHeight > 0;
        // An unknown stream size (either side zero or negative) uses the display's own ratio. Fill
        // width, fill height and adapt then give the display size.
        float streamRatio = streamKnown ? (float) streamWidth / streamHeight : (float) displayWidth / displayHeight;
        switch (aspectRatio) {
            case ASPECT_FILL_WIDTH:
                // The height may exceed the display. A 1920x1080 stream (ratio 1.78) on a 1280x960
                // display gives 1280 x 720.
                return new int[] {displayWidth, Math.round(displayWidth / streamRatio)};
            case ASPECT_FILL_HEIGHT:
                return new int[] {Math.round(displayHeight * streamRatio), displayHeight};
            case ASPECT_ORIGINAL:
                return streamKnown ? new int[] {streamWidth, streamHeight} : new int[] {displayWidth, displayHeight};
            case ASPECT_16_9:
                return fit(16f / 9, false);
            case ASPECT_4_3:
                return fit(4f / 3, false);
            case ASPECT_ADAPT:
                return fit(streamRatio, false);
            case ASPECT_SCALE:
                return fit(streamRatio, true);
            default:
                return new int[] {displayWidth, displayHeight};
        }
    }

    /** The box of the given ratio that fits in the display, or that covers it when cover is set. */
    private int[] fit(float ratio, boolean cover) {
        // The display is narrower than the ratio, so width limits the box. On 1920x1080 with 4/3,
        // fitting gives 1440 x 1080 and covering gives 1920 x 1440.
        boolean widthBound = (float) displayWidth / displayHeight < ratio;
        if (widthBound != cover) {
            return new int[] {displayWidth, Math.round(displayWidth / ratio)};
        }
        return new int[] {Math.round(displayHeight * ratio), displayHeight};
    }
}
