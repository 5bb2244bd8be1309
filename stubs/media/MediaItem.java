// Stand-in for the media library's MediaItem and its configurations: each keeps the values it was built with, and
// each creator rebuilds its type from the Bundle keys the type names.
package media;

import android.net.Uri;
import android.os.Bundle;

import app.camera.capture.MultiTypeCallback;

import java.util.List;
import java.util.UUID;

public final class MediaItem implements Bundleable {
    public static final String KEY_MEDIA_ID = "mediaId", KEY_LOCAL_CONFIGURATION = "localConfiguration",
        KEY_LIVE_CONFIGURATION = "liveConfiguration", KEY_CLIPPING_CONFIGURATION = "clippingConfiguration";
    /**
     * Unlike the library, where the empty item and any item decoded without a live configuration
     * carry LiveConfiguration.UNSET, liveConfiguration is null here, so readers must check it.
     */
    public static final MediaItem EMPTY = new MediaItem("", null, null, ClippingConfiguration.UNSET);
    public static final Bundleable.Creator CREATOR = b -> {
        Bundle clipping = b.getBundle(KEY_CLIPPING_CONFIGURATION);
        return new MediaItem(b.getString(KEY_MEDIA_ID, ""),
            (LocalConfiguration) decode(LocalConfiguration.CREATOR, b.getBundle(KEY_LOCAL_CONFIGURATION)),
            (LiveConfiguration) decode(LiveConfiguration.CREATOR, b.getBundle(KEY_LIVE_CONFIGURATION)),
            clipping == null ? ClippingConfiguration.UNSET : (ClippingConfiguration) ClippingConfiguration.CREATOR.fromBundle(clipping));
    };

    /**
     * The library's item also carries and bundles media metadata and request metadata, which this
     * stub has no fields for.
     */
    public final String mediaId;
    public final LocalConfiguration localConfiguration;
    public final LiveConfiguration liveConfiguration;
    public final ClippingConfiguration clippingConfiguration;

    public MediaItem(String mediaId, LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration,
                     ClippingConfiguration clippingConfiguration) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.clippingConfiguration = clippingConfiguration;
    }

    static Bundleable decode(Bundleable.Creator creator, Bundle bundle) {
        return bundle == null ? null : creator.fromBundle(bundle);
    }

    public static class ClippingConfiguration implements Bundleable {
        public static final String KEY_START_POSITION_MS = "startPositionMs", KEY_END_POSITION_MS = "endPositionMs",
            KEY_RELATIVE_TO_LIVE_WINDOW = "relativeToLiveWindow",
            KEY_RELATIVE_TO_DEFAULT_POSITION = "relativeToDefaultPosition", KEY_STARTS_AT_KEY_FRAME = "startsAtKeyFrame";
        // Clips nothing: from the start to the end of the media.
        public static final ClippingConfiguration UNSET = new ClippingConfiguration(new Builder());
        public static final Bundleable.Creator CREATOR = new MultiTypeCallback(8);

        public final long startPositionMs, endPositionMs;
        public final boolean relativeToLiveWindow, relativeToDefaultPosition, startsAtKeyFrame;

        public ClippingConfiguration(Builder builder) {
            startPositionMs = builder.startPositionMs;
            endPositionMs = builder.endPositionMs;
            relativeToLiveWindow = builder.relativeToLiveWindow;
            relativeToDefaultPosition = builder.relativeToDefaultPosition;
            startsAtKeyFrame = builder.startsAtKeyFrame;
        }

        public static final class Builder {
            // An end of Long.MIN_VALUE is the end of the media.
            public long startPositionMs, endPositionMs = Long.MIN_VALUE;
            public boolean relativeToLiveWindow, relativeToDefaultPosition, startsAtKeyFrame;
        }
    }

    public static final class ClippingProperties extends ClippingConfiguration {
        public ClippingProperties(Builder builder) {
            super(builder);
        }
    }

    public static final class LocalConfiguration implements Bundleable {
        public static final String KEY_URI = "uri", KEY_MIME_TYPE = "mimeType", KEY_DRM_CONFIGURATION = "drmConfiguration",
            KEY_ADS_CONFIGURATION = "adsConfiguration", KEY_STREAM_KEYS = "streamKeys", KEY_CUSTOM_CACHE_KEY = "customCacheKey",
            KEY_SUBTITLE_CONFIGURATIONS = "subtitleConfigurations";
        public static final Bundleable.Creator CREATOR = new MultiTypeCallback(9);

        public final Uri uri;
        public final String mimeType, customCacheKey;
        public final DrmConfiguration drmConfiguration;
        public final AdsConfiguration adsConfiguration;
        public final List<?> streamKeys, subtitleConfigurations;
        public final Object tag;

        public LocalConfiguration(Uri uri, String mimeType, DrmConfiguration drmConfiguration,
                                  AdsConfiguration adsConfiguration, List<?> streamKeys, String customCacheKey,
                                  List<?> subtitleConfigurations, Object tag) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.drmConfiguration = drmConfiguration;
            this.adsConfiguration = adsConfiguration;
            this.streamKeys = streamKeys;
            this.customCacheKey = customCacheKey;
            this.subtitleConfigurations = subtitleConfigurations;
            this.tag = tag;
        }
    }

    public static final class DrmConfiguration implements Bundleable {
        public static final String KEY_SCHEME = "scheme", KEY_LICENSE_URI = "licenseUri";
        /**
         * Only the scheme and licence URI are kept and rebuilt; the library's configuration also
         * carries request headers, session flags, forced track types and a key set id.
         */
        public static final Bundleable.Creator CREATOR =
            b -> new DrmConfiguration(UUID.fromString(b.getString(KEY_SCHEME)), b.getParcelable(KEY_LICENSE_URI));

        public final UUID scheme;
        public final Uri licenseUri;

        public DrmConfiguration(UUID scheme, Uri licenseUri) {
            this.scheme = scheme;
            this.licenseUri = licenseUri;
        }
    }

    public static final class AdsConfiguration implements Bundleable {
        public static final String KEY_AD_TAG_URI = "adTagUri";
        public static final Bundleable.Creator CREATOR = b -> new AdsConfiguration(b.getParcelable(KEY_AD_TAG_URI));

        public final Uri adTagUri;

        public AdsConfiguration(Uri adTagUri) {
            this.adTagUri = adTagUri;
        }
    }

    public static final class LiveConfiguration implements Bundleable {
        public static final String KEY_TARGET_OFFSET_MS = "targetOffsetMs", KEY_MIN_OFFSET_MS = "minOffsetMs",
            KEY_MAX_OFFSET_MS = "maxOffsetMs";
        // Offsets not given are unset.
        public static final Bundleable.Creator CREATOR = b -> new LiveConfiguration(
            b.getLong(KEY_TARGET_OFFSET_MS, -9223372036854775807L), b.getLong(KEY_MIN_OFFSET_MS, -9223372036854775807L),
            b.getLong(KEY_MAX_OFFSET_MS, -9223372036854775807L));

        /**
         * Minimum and maximum playback speeds are absent here, unlike the library's live
         * configuration, which also keeps and bundles them.
         */
        public final long targetOffsetMs, minOffsetMs, maxOffsetMs;

        public LiveConfiguration(long targetOffsetMs, long minOffsetMs, long maxOffsetMs) {
            this.targetOffsetMs = targetOffsetMs;
            this.minOffsetMs = minOffsetMs;
            this.maxOffsetMs = maxOffsetMs;
        }
    }

    public static final class SubtitleConfiguration implements Bundleable {
        public static final String KEY_URI = "uri", KEY_MIME_TYPE = "mimeType", KEY_LANGUAGE = "language",
            KEY_SELECTION_FLAGS = "selectionFlags", KEY_ROLE_FLAGS = "roleFlags", KEY_LABEL = "label", KEY_ID = "id";
        public static final Bundleable.Creator CREATOR = new MultiTypeCallback(10);

        public final Uri uri;
        public final String mimeType, language, label, id;
        public final int selectionFlags, roleFlags;

        public SubtitleConfiguration(Builder builder) {
            uri = builder.uri;
            mimeType = builder.mimeType;
            language = builder.language;
            selectionFlags = builder.selectionFlags;
            roleFlags = builder.roleFlags;
            label = builder.label;
            id = builder.id;
        }

        public static final class Builder {
            public Uri uri;
            public String mimeType, language, label, id;
            public int selectionFlags, roleFlags;

            public Builder(Uri uri) {
                this.uri = uri;
            }
        }
    }
}
