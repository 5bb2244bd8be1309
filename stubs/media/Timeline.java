// Stand-in for the media library's Timeline: only its Window, one window of media with its timing, is used.
package media;

import app.camera.capture.MultiTypeCallback;

public abstract class Timeline {
    public static final class Window implements Bundleable {
        public static final String KEY_MEDIA_ITEM = "mediaItem", KEY_PRESENTATION_START_TIME_MS = "presentationStartTimeMs",
            KEY_WINDOW_START_TIME_MS = "windowStartTimeMs", KEY_ELAPSED_REALTIME_EPOCH_OFFSET_MS = "elapsedRealtimeEpochOffsetMs",
            KEY_IS_SEEKABLE = "isSeekable", KEY_IS_DYNAMIC = "isDynamic", KEY_LIVE_CONFIGURATION = "liveConfiguration",
            KEY_IS_PLACEHOLDER = "isPlaceholder", KEY_DEFAULT_POSITION_US = "defaultPositionUs", KEY_DURATION_US = "durationUs",
            KEY_FIRST_PERIOD_INDEX = "firstPeriodIndex", KEY_LAST_PERIOD_INDEX = "lastPeriodIndex",
            KEY_POSITION_IN_FIRST_PERIOD_US = "positionInFirstPeriodUs";
        // The uid of a window that stands for media not yet known.
        public static final Object PLACEHOLDER_UID = new Object();
        public static final Bundleable.Creator CREATOR = new MultiTypeCallback(14);

        public Object uid, manifest;
        public MediaItem mediaItem;
        public MediaItem.LiveConfiguration liveConfiguration;
        public long presentationStartTimeMs, windowStartTimeMs, elapsedRealtimeEpochOffsetMs, defaultPositionUs, durationUs,
            positionInFirstPeriodUs;
        public boolean isSeekable, isDynamic, isPlaceholder;
        public int firstPeriodIndex, lastPeriodIndex;

        /**
         * Unlike the library, which resets isPlaceholder to false, derives isLive from
         * liveConfiguration and swaps a null media item for a fallback, this stub only copies the
         * arguments, so a reused window keeps its old isPlaceholder.
         */
        public Window set(Object uid, MediaItem mediaItem, Object manifest, long presentationStartTimeMs,
                          long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, boolean isSeekable, boolean isDynamic,
                          MediaItem.LiveConfiguration liveConfiguration, long defaultPositionUs, long durationUs,
                          int firstPeriodIndex, int lastPeriodIndex, long positionInFirstPeriodUs) {
            this.uid = uid;
            this.mediaItem = mediaItem;
            this.manifest = manifest;
            this.presentationStartTimeMs = presentationStartTimeMs;
            this.windowStartTimeMs = windowStartTimeMs;
            this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
            this.isSeekable = isSeekable;
            this.isDynamic = isDynamic;
            this.liveConfiguration = liveConfiguration;
            this.defaultPositionUs = defaultPositionUs;
            this.durationUs = durationUs;
            this.firstPeriodIndex = firstPeriodIndex;
            this.lastPeriodIndex = lastPeriodIndex;
            this.positionInFirstPeriodUs = positionInFirstPeriodUs;
            return this;
        }
    }
}
