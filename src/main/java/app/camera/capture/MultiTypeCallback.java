/*
 * Groups many small single-method callbacks into one class, and each interface method is a
 * separate entry point for a different caller: an ID3 frame filter, a capture-result check, a
 * codec scorer, a reflective extractor loader, listener events and Bundle decoders. The kind field
 * is fixed at construction and changes behaviour only in apply and fromBundle; every other method
 * ignores it. fromBundle holds most of the code. It switches on kind to rebuild one of several
 * media value types from a Bundle, fills absent keys with defaults and rejects a few invalid or
 * missing values.
 */
package app.camera.capture;

import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Bundle;

import actions.Dispatcher;
import analytics.AnalyticsListener;
import codec.CodecInfo;
import codec.CodecUtil;
import collect.RegularImmutableList;
import extractor.Extractor;
import extractor.ExtractorsFactory;
import futures.FutureChain;
import id3.FramePredicate;
import media.Bundleable;
import media.ColorInfo;
import media.FlagSet;
import media.MediaItem;
import media.Player;
import media.Rating;
import media.ThumbRating;
import media.Timeline;
import player.PlaybackException;
import player.PlayerTimeoutException;
import trackselection.TrackSelector;
import util.Assertions;
import util.BundleUtil;
import util.Callback;
import util.ListenerSet;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"ALL", "deprecation", "unchecked", "rawtypes", "InstantiationOfUtilityClass"})
public final class MultiTypeCallback implements
    FramePredicate, 
    CapturePipeline.ResultListener.Checker, 
    Bundleable.Creator,
    
    ListenerSet.Event, 
    ListenerSet.IterationFinishedEvent, 
    Callback,
    
    CodecUtil.ScoreProvider,
    ExtractorsFactory.ExtensionLoader.ConstructorSupplier,
    FutureChain.Transform
{
    // Selects which of the implemented callbacks this instance stands for.
    public final int kind;
    
    public MultiTypeCallback(int kind) {
        this.kind = kind;
    }
    
    // Accepts COMM and MLLT frames; version 2 tags use three-character frame ids.
    @Override
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // Each id argument is one byte of the frame id. For majorVersion 2 the fourth comparison
        // is skipped, so a frame matches once its first three ids match, whatever id3 holds.
        return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)) 
            || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2));
    }
    
    // Runs the given Dispatcher.Action synchronously on the calling thread; any other argument
    // type fails the cast with ClassCastException.
    @Override
    public void accept(Object t) {
        ((Dispatcher.Action) t).run();
    }
    
    @Override
    public Object apply(Object t) {
        // Kind 0 ignores its Void input and yields true. Every other kind casts its input to List,
        // which throws ClassCastException for a non-list, and yields null.
        switch(kind) {
            case 0: {
                Void unused = (Void) t;
                
                return true;
            }
            default:
                List list = (List) t;
                
                return null;
        }
    }
    
    @Override
    public void invoke(Object listener, FlagSet flags) {
        // Only casts the listener and calls no event method on it, so a listener of the wrong type
        // fails with ClassCastException.
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
    }
    
    @Override
    public boolean check(TotalCaptureResult result) {
        // Delegates to CapturePipeline.isConverged with its flag set to true and returns that
        // result unchanged.
        return CapturePipeline.isConverged(result, true);
    }
    
    @Override
    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // isAvailable is invoked statically through reflection with a null receiver, so this class
        // needs no compile-time link to the FLAC classes. ClassNotFoundException and the other
        // reflective exceptions propagate to the caller when those classes are absent.
        Object available = Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null);
        
        // Returns the extractor's int-argument constructor only when isAvailable returned
        // Boolean.TRUE; a false or non-Boolean result yields null.
        return Boolean.TRUE.equals(available) ? Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(int.class) : null;
    }
    
    @Override
    public void invoke(Object listener) {
        Player.Listener playerListener = (Player.Listener) listener;
        
        // Wraps a PlayerTimeoutException in a PlaybackException and reports it through
        // onPlayerError; the numeric arguments are passed through as given.
        PlayerTimeoutException timeout = new PlayerTimeoutException(1);
        
        PlaybackException cause = new PlaybackException(2, timeout, 1003);
        
        playerListener.onPlayerError(cause);
    }
    
    // Prefers Google's software codecs.
    @Override
    public int getScore(Object mediaCodecInfo) {
        var codecInfo = (CodecInfo) mediaCodecInfo;
        
        // For example, a name such as OMX.google.aac.decoder scores 1 and every other name scores
        // 0, so non-matching codecs tie among themselves; the prefix match is case-sensitive.
        return codecInfo.name.startsWith("OMX.google") ? 1 : 0;
    }
    
    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Declared before the switch but assigned only in case 9, where it stays null when no ads
        // bundle is present.
        MediaItem.AdsConfiguration adsConfiguration = null;
        
        // Kinds 7, 8, 9, 10, 13 and 14 each rebuild a specific type, and every other kind falls to
        // the default branch.
        switch(kind) {
            case 7: {
                // Missing integer keys default to -1 and a missing HDR entry leaves hdrStaticInfo
                // null. The constructor takes the byte array first, before the three integers.
                int colorSpace = bundle.getInt(ColorInfo.KEY_COLOR_SPACE, -1);
                int colorRange = bundle.getInt(ColorInfo.KEY_COLOR_RANGE, -1);
                int colorTransfer = bundle.getInt(ColorInfo.KEY_COLOR_TRANSFER, -1);
                byte[] hdrStaticInfo = bundle.getByteArray(ColorInfo.KEY_HDR_STATIC_INFO);
                
                return new ColorInfo(hdrStaticInfo, colorSpace, colorRange, colorTransfer);
            } case 8: {
                var builder = new MediaItem.ClippingConfiguration.Builder();
                
                // Each absent key falls back to the matching field of UNSET, so an empty bundle
                // reproduces the unset clipping configuration.
                MediaItem.ClippingConfiguration defaults = MediaItem.ClippingConfiguration.UNSET;
                
                long defaultStartPositionMs = defaults.startPositionMs;
                
                long startPositionMs = bundle.getLong(MediaItem.ClippingConfiguration.KEY_START_POSITION_MS, defaultStartPositionMs);
                
                // A negative start such as -1 fails checkArgument.
                Assertions.checkArgument(startPositionMs >= 0L);
                
                builder.startPositionMs = startPositionMs;
                
                long defaultEndPositionMs = defaults.endPositionMs;
                
                long endPositionMs = bundle.getLong(MediaItem.ClippingConfiguration.KEY_END_POSITION_MS, defaultEndPositionMs);
                
                // The end position may be Long.MIN_VALUE or any non-negative value; for example,
                // -5 fails the check while 0 passes.
                Assertions.checkArgument(endPositionMs == Long.MIN_VALUE || endPositionMs >= 0L);
                
                builder.endPositionMs = endPositionMs;
                
                boolean defaultRelativeToLiveWindow = defaults.relativeToLiveWindow;
                
                builder.relativeToLiveWindow = bundle.getBoolean(MediaItem.ClippingConfiguration.KEY_RELATIVE_TO_LIVE_WINDOW, defaultRelativeToLiveWindow);
                
                boolean defaultRelativeToDefaultPosition = defaults.relativeToDefaultPosition;
                
                builder.relativeToDefaultPosition = bundle.getBoolean(MediaItem.ClippingConfiguration.KEY_RELATIVE_TO_DEFAULT_POSITION, defaultRelativeToDefaultPosition);
                
                boolean defaultStartsAtKeyFrame = defaults.startsAtKeyFrame;
                
                builder.startsAtKeyFrame = bundle.getBoolean(MediaItem.ClippingConfiguration.KEY_STARTS_AT_KEY_FRAME, defaultStartsAtKeyFrame);
                
                // The builder itself, not a built configuration, is passed to the
                // ClippingProperties constructor.
                return new MediaItem.ClippingProperties(builder);
            } case 9: {
                var drmBundle = bundle.getBundle(MediaItem.LocalConfiguration.KEY_DRM_CONFIGURATION);
                
                // Nested DRM and ads bundles are optional, and each is decoded with its own
                // CREATOR only when present.
                MediaItem.DrmConfiguration drmConfiguration = drmBundle == null ? null : (MediaItem.DrmConfiguration) MediaItem.DrmConfiguration.CREATOR.fromBundle(drmBundle);
                
                var adsBundle = bundle.getBundle(MediaItem.LocalConfiguration.KEY_ADS_CONFIGURATION);
                
                if (adsBundle != null) adsConfiguration = (MediaItem.AdsConfiguration) MediaItem.AdsConfiguration.CREATOR.fromBundle(adsBundle);
                
                var streamKeyBundles = bundle.getParcelableArrayList(MediaItem.LocalConfiguration.KEY_STREAM_KEYS);
                
                RegularImmutableList streamKeys;
                
                // An absent stream-key or subtitle list becomes the shared EMPTY list rather than
                // null, so LocalConfiguration always receives a list.
                if (streamKeyBundles == null) {
                    streamKeys = RegularImmutableList.EMPTY;
                } else {
                    // Each element bundle is decoded by a MultiTypeFunction of kind 8.
                    streamKeys = BundleUtil.fromBundleList(new MultiTypeFunction(8), streamKeyBundles);
                }
                
                var subtitleBundles = bundle.getParcelableArrayList(MediaItem.LocalConfiguration.KEY_SUBTITLE_CONFIGURATIONS);
                
                RegularImmutableList subtitleConfigurations;
                
                if (subtitleBundles == null) {
                    subtitleConfigurations = RegularImmutableList.EMPTY;
                } else {
                    subtitleConfigurations = BundleUtil.fromBundleList(MediaItem.SubtitleConfiguration.CREATOR, subtitleBundles);
                }
                
                Uri uri = bundle.getParcelable(MediaItem.LocalConfiguration.KEY_URI);
                
                // An absent KEY_URI throws NullPointerException here, before the
                // LocalConfiguration is constructed.
                Objects.requireNonNull(uri);
                
                // The mime type and custom cache key may be null, and the final constructor
                // argument is always null.
                return new MediaItem.LocalConfiguration(uri, bundle.getString(MediaItem.LocalConfiguration.KEY_MIME_TYPE), drmConfiguration, adsConfiguration, streamKeys, bundle.getString(MediaItem.LocalConfiguration.KEY_CUSTOM_CACHE_KEY), subtitleConfigurations, null);
            } case 10: {
                Uri uri = bundle.getParcelable(MediaItem.SubtitleConfiguration.KEY_URI);
                
                // As in case 9, a missing URI throws NullPointerException. The other subtitle
                // fields are optional: the flags default to 0 and the strings to null.
                Objects.requireNonNull(uri);
                
                MediaItem.SubtitleConfiguration.Builder builder = new MediaItem.SubtitleConfiguration.Builder(uri);
                
                builder.mimeType = bundle.getString(MediaItem.SubtitleConfiguration.KEY_MIME_TYPE);
                
                builder.language = bundle.getString(MediaItem.SubtitleConfiguration.KEY_LANGUAGE);
                
                builder.selectionFlags = bundle.getInt(MediaItem.SubtitleConfiguration.KEY_SELECTION_FLAGS, 0);
                
                builder.roleFlags = bundle.getInt(MediaItem.SubtitleConfiguration.KEY_ROLE_FLAGS, 0);
                
                builder.label = bundle.getString(MediaItem.SubtitleConfiguration.KEY_LABEL);
                
                builder.id = bundle.getString(MediaItem.SubtitleConfiguration.KEY_ID);
                
                return new MediaItem.SubtitleConfiguration(builder);
            } case 14: {
                var mediaItemBundle = bundle.getBundle(Timeline.Window.KEY_MEDIA_ITEM);
                
                // A missing media item bundle yields MediaItem.EMPTY rather than null.
                MediaItem mediaItem = mediaItemBundle != null ? (MediaItem) MediaItem.CREATOR.fromBundle(mediaItemBundle) : MediaItem.EMPTY;
                
                // Absent time fields default to -9223372036854775807L, which is Long.MIN_VALUE +
                // 1. Positions and period indices default to 0 and the flags to false.
                long presentationStartTimeMs = bundle.getLong(Timeline.Window.KEY_PRESENTATION_START_TIME_MS, -9223372036854775807L);
                
                long windowStartTimeMs = bundle.getLong(Timeline.Window.KEY_WINDOW_START_TIME_MS, -9223372036854775807L);
                
                long elapsedRealtimeEpochOffsetMs = bundle.getLong(Timeline.Window.KEY_ELAPSED_REALTIME_EPOCH_OFFSET_MS, -9223372036854775807L);
                
                boolean isSeekable = bundle.getBoolean(Timeline.Window.KEY_IS_SEEKABLE, false);
                
                boolean isDynamic = bundle.getBoolean(Timeline.Window.KEY_IS_DYNAMIC, false);
                
                var liveConfigurationBundle = bundle.getBundle(Timeline.Window.KEY_LIVE_CONFIGURATION);
                
                MediaItem.LiveConfiguration liveConfiguration = liveConfigurationBundle != null ? (MediaItem.LiveConfiguration) MediaItem.LiveConfiguration.CREATOR.fromBundle(liveConfigurationBundle) : null;
                
                boolean isPlaceholder = bundle.getBoolean(Timeline.Window.KEY_IS_PLACEHOLDER, false);
                
                long defaultPositionUs = bundle.getLong(Timeline.Window.KEY_DEFAULT_POSITION_US, 0);
                
                long durationUs = bundle.getLong(Timeline.Window.KEY_DURATION_US, -9223372036854775807L);
                
                int firstPeriodIndex = bundle.getInt(Timeline.Window.KEY_FIRST_PERIOD_INDEX, 0);
                
                int lastPeriodIndex = bundle.getInt(Timeline.Window.KEY_LAST_PERIOD_INDEX, 0);
                
                long positionInFirstPeriodUs = bundle.getLong(Timeline.Window.KEY_POSITION_IN_FIRST_PERIOD_US, 0);
                
                Timeline.Window window = new Timeline.Window();
                
                // The window always gets PLACEHOLDER_UID and a null third argument, since neither
                // is read from the bundle.
                window.set(Timeline.Window.PLACEHOLDER_UID, mediaItem, null, presentationStartTimeMs, windowStartTimeMs, elapsedRealtimeEpochOffsetMs, isSeekable, isDynamic, liveConfiguration, defaultPositionUs, durationUs, firstPeriodIndex, lastPeriodIndex, positionInFirstPeriodUs);
                
                // isPlaceholder is assigned directly after set() rather than passed to it.
                window.isPlaceholder = isPlaceholder;
                
                return window;
            } case 13: {
                // A missing type key reads as -1 and therefore fails the check below.
                int ratingType = bundle.getInt(Rating.KEY_RATING_TYPE, -1);
                
                // Only the thumb rating type (3) is accepted here.
                Assertions.checkArgument(ratingType == 3);
                
                // An unrated bundle yields the no-argument ThumbRating and ignores
                // KEY_IS_THUMBS_UP; a rated one reads that flag, which defaults to false.
                return bundle.getBoolean(ThumbRating.KEY_RATED, false) ? new ThumbRating(bundle.getBoolean(ThumbRating.KEY_IS_THUMBS_UP, false)) : new ThumbRating();
            } default: {
                // The Builder reads its own fields from the bundle. This branch also handles kind
                // 0 and any other unlisted kind.
                TrackSelector.Parameters.Builder builder = new TrackSelector.Parameters.Builder(bundle);
                return new TrackSelector.Parameters(builder);
            }
        }
    }
}
