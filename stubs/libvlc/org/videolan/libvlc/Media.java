/*
 * Neither the URI nor the listener is kept, so a listener passed here is never called.
 */
package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for LibVLC's Media: a URI for a MediaPlayer. It parses nothing and sends no events.
 */
public class Media {
    public Media(LibVLC libVLC, Uri uri) {
    }

    public void setEventListener(EventListener listener) {
    }

    public void release() {
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int MetaChanged = 0;
        public static final int DurationChanged = 2;
        public static final int ParsedChanged = 3;
        public static final int StateChanged = 5;

        public int type;
    }

    public static class VideoTrack {
        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public int orientation;

        public static final class Orientation {
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }
    }
}
