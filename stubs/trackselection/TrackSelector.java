// Stand-in for the media library's TrackSelector: only its Parameters, the limits that track selection follows,
// are used.
package trackselection;

import android.os.Bundle;

import app.camera.capture.MultiTypeCallback;
import media.Bundleable;

public abstract class TrackSelector {
    public static final class Parameters implements Bundleable {
        public static final String KEY_MAX_VIDEO_WIDTH = "maxVideoWidth", KEY_MAX_VIDEO_HEIGHT = "maxVideoHeight",
            KEY_PREFERRED_AUDIO_LANGUAGE = "preferredAudioLanguage";
        public static final Parameters DEFAULT = new Parameters(new Builder());
        public static final Bundleable.Creator CREATOR = new MultiTypeCallback(1);

        public final int maxVideoWidth, maxVideoHeight;
        /**
         * A single language, where the library's parameters keep an ordered list of preferred
         * audio languages; the many other limits are also absent.
         */
        public final String preferredAudioLanguage;

        public Parameters(Builder builder) {
            maxVideoWidth = builder.maxVideoWidth;
            maxVideoHeight = builder.maxVideoHeight;
            preferredAudioLanguage = builder.preferredAudioLanguage;
        }

        public static final class Builder {
            int maxVideoWidth = Integer.MAX_VALUE, maxVideoHeight = Integer.MAX_VALUE;
            String preferredAudioLanguage;

            Builder() {
            }

            // Values missing from the bundle stay those of DEFAULT.
            public Builder(Bundle bundle) {
                maxVideoWidth = bundle.getInt(KEY_MAX_VIDEO_WIDTH, DEFAULT.maxVideoWidth);
                maxVideoHeight = bundle.getInt(KEY_MAX_VIDEO_HEIGHT, DEFAULT.maxVideoHeight);
                preferredAudioLanguage = bundle.getString(KEY_PREFERRED_AUDIO_LANGUAGE, DEFAULT.preferredAudioLanguage);
            }
        }
    }
}
