/*
 * Checks two groups of behaviour under Robolectric. The first group builds media types through
 * their CREATOR.fromBundle factories, using Bundles made by b(). It covers set fields, defaults on
 * an empty Bundle, and the inputs each factory rejects. The second group drives MultiTypeCallback,
 * built with an int kind, through evaluate, getScore, check, accept, apply, invoke and
 * getConstructor; most tests use kind 0, and apply shows that the kind changes the result. The
 * tests share no state except FlacLibrary.available, which the last test leaves false.
 */
package app.camera.capture;

import static org.junit.Assert.*;

import analytics.AnalyticsListener;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import codec.CodecInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import media.ColorInfo;
import media.FlagSet;
import media.MediaItem;
import media.MediaItem.ClippingConfiguration;
import media.MediaItem.LocalConfiguration;
import media.MediaItem.SubtitleConfiguration;
import media.Player;
import media.Rating;
import media.StreamKey;
import media.ThumbRating;
import media.Timeline.Window;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import player.PlaybackException;
import player.PlayerTimeoutException;
import trackselection.TrackSelector;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeCallbackTest {
  /**
   * Expected default for unset window times. It equals Long.MIN_VALUE + 1, one above the
   * end-position default checked in the clipping test.
   */
  static final long UNSET = -9223372036854775807L;
  /**
   * Sample media URI, reused as both the local and the subtitle URI so both round trips compare
   * against one value.
   */
  static final Uri URI = Uri.parse("https://h/v.m3u8");

  @SuppressWarnings("unchecked")
  static Bundle b(Object... kv) {
    Bundle b = new Bundle();
    // Steps by two, so b("k", 1, "j", true) calls putInt("k", 1) and then putBoolean("j", true).
    for (int i = 0; i < kv.length; i += 2) {
      String k = (String) kv[i];
      Object v = kv[i + 1];
      // Any value no branch matches, such as a nested Bundle or a Uri, is cast to Parcelable.
      // ArrayList values are assumed to hold Bundles, which is why the unchecked warning is
      // suppressed.
      if (v instanceof Integer) b.putInt(k, (Integer) v);
      else if (v instanceof Long) b.putLong(k, (Long) v);
      else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
      else if (v instanceof String) b.putString(k, (String) v);
      else if (v instanceof byte[]) b.putByteArray(k, (byte[]) v);
      else if (v instanceof ArrayList) b.putParcelableArrayList(k, (ArrayList<Bundle>) v);
      else b.putParcelable(k, (Parcelable) v);
    }
    return b;
  }

  /**
   * Copies into an ArrayList because b() sends only ArrayList values to putParcelableArrayList; a
   * List.of result would reach the Parcelable cast and throw.
   */
  static ArrayList<Bundle> list(Bundle... bundles) {
    return new ArrayList<>(List.of(bundles));
  }

  @Test
  public void colorInfoFromBundle() {
    // Each ColorInfo key maps to one field, and the one-byte HDR array checks that byte[] values
    // survive the trip.
    ColorInfo c = (ColorInfo) ColorInfo.CREATOR.fromBundle(b(ColorInfo.KEY_COLOR_SPACE, 6, ColorInfo.KEY_COLOR_RANGE, 1,
        ColorInfo.KEY_COLOR_TRANSFER, 7, ColorInfo.KEY_HDR_STATIC_INFO, new byte[] {9}));
    // Comparing lists checks all three ints and their order in one assertion: 6, 1 and 7 for
    // space, range and transfer.
    assertEquals(List.of(6, 1, 7), List.of(c.colorSpace, c.colorRange, c.colorTransfer));
    assertArrayEquals(new byte[] {9}, c.hdrStaticInfo);
  }

  @Test
  public void clippingFromBundleWithItsChecks() {
    ClippingConfiguration c = (ClippingConfiguration) ClippingConfiguration.CREATOR.fromBundle(b(
        ClippingConfiguration.KEY_START_POSITION_MS, 1000L, ClippingConfiguration.KEY_END_POSITION_MS, 5000L,
        ClippingConfiguration.KEY_RELATIVE_TO_LIVE_WINDOW, true, ClippingConfiguration.KEY_STARTS_AT_KEY_FRAME, true));
    assertEquals(List.of(1000L, 5000L), List.of(c.startPositionMs, c.endPositionMs));
    // relativeToDefaultPosition is absent from the Bundle, so it must come back false while the
    // two flags that were set stay true.
    assertEquals(List.of(true, false, true), List.of(c.relativeToLiveWindow, c.relativeToDefaultPosition, c.startsAtKeyFrame));
    // An empty Bundle leaves the end position at Long.MIN_VALUE.
    assertEquals(Long.MIN_VALUE, ((ClippingConfiguration) ClippingConfiguration.CREATOR.fromBundle(b())).endPositionMs);
    // A start of -1 and an end of -2 both throw IllegalArgumentException, even though the
    // Long.MIN_VALUE default above is accepted.
    assertThrows(IllegalArgumentException.class,
        () -> ClippingConfiguration.CREATOR.fromBundle(b(ClippingConfiguration.KEY_START_POSITION_MS, -1L)));
    assertThrows(IllegalArgumentException.class,
        () -> ClippingConfiguration.CREATOR.fromBundle(b(ClippingConfiguration.KEY_END_POSITION_MS, -2L)));
  }

  @Test
  public void localConfigurationFromBundle() {
    // Because the scheme is random, it only matches if its string form is parsed back into the
    // same UUID.
    UUID scheme = UUID.randomUUID();
    Uri ad = Uri.parse("https://h/ad"), sub = Uri.parse("https://h/s.vtt");
    // Nested configurations travel as Bundles, and the stream key and subtitle lists as ArrayLists
    // of Bundles, with one element each.
    LocalConfiguration l = (LocalConfiguration) LocalConfiguration.CREATOR.fromBundle(b(LocalConfiguration.KEY_URI, URI,
        LocalConfiguration.KEY_MIME_TYPE, "application/x-mpegURL", LocalConfiguration.KEY_CUSTOM_CACHE_KEY, "k",
        LocalConfiguration.KEY_DRM_CONFIGURATION, b(MediaItem.DrmConfiguration.KEY_SCHEME, scheme.toString()),
        LocalConfiguration.KEY_ADS_CONFIGURATION, b(MediaItem.AdsConfiguration.KEY_AD_TAG_URI, ad),
        LocalConfiguration.KEY_STREAM_KEYS, list(b(StreamKey.KEY_PERIOD_INDEX, 1, StreamKey.KEY_GROUP_INDEX, 2,
            StreamKey.KEY_STREAM_INDEX, 3)),
        LocalConfiguration.KEY_SUBTITLE_CONFIGURATIONS, list(b(SubtitleConfiguration.KEY_URI, sub))));
    assertEquals(List.of(URI, "application/x-mpegURL", "k"), List.of(l.uri, l.mimeType, l.customCacheKey));
    assertEquals(scheme, l.drmConfiguration.scheme);
    assertEquals(ad, l.adsConfiguration.adTagUri);
    // Stream keys come back as objects, and indices 1, 2 and 3 must land in period, group and
    // stream order.
    StreamKey key = (StreamKey) l.streamKeys.get(0);
    assertEquals(List.of(1, 2, 3), List.of(key.periodIndex, key.groupIndex, key.streamIndex));
    assertEquals(sub, ((SubtitleConfiguration) l.subtitleConfigurations.get(0)).uri);
  }

  @Test
  public void localConfigurationNeedsOnlyItsUri() {
    // With only the URI set, the DRM and ads parts are null and both lists are empty rather than
    // null.
    LocalConfiguration l = (LocalConfiguration) LocalConfiguration.CREATOR.fromBundle(b(LocalConfiguration.KEY_URI, URI));
    assertNull(l.drmConfiguration);
    assertNull(l.adsConfiguration);
    assertTrue(l.streamKeys.isEmpty() && l.subtitleConfigurations.isEmpty());
    // A missing URI throws NullPointerException for both the local and the subtitle configuration.
    assertThrows(NullPointerException.class, () -> LocalConfiguration.CREATOR.fromBundle(b()));
    assertThrows(NullPointerException.class, () -> SubtitleConfiguration.CREATOR.fromBundle(b()));
  }

  @Test
  public void subtitleConfigurationFromBundle() {
    SubtitleConfiguration s = (SubtitleConfiguration) SubtitleConfiguration.CREATOR.fromBundle(b(
        SubtitleConfiguration.KEY_URI, URI, SubtitleConfiguration.KEY_MIME_TYPE, "text/vtt",
        SubtitleConfiguration.KEY_LANGUAGE, "zh", SubtitleConfiguration.KEY_SELECTION_FLAGS, 1,
        SubtitleConfiguration.KEY_ROLE_FLAGS, 2, SubtitleConfiguration.KEY_LABEL, "中文", SubtitleConfiguration.KEY_ID, "s1"));
    // Every subtitle key is set, including a non-ASCII label, and the values must come back in the
    // listed field order.
    assertEquals(List.of(URI, "text/vtt", "zh", 1, 2, "中文", "s1"),
        List.of(s.uri, s.mimeType, s.language, s.selectionFlags, s.roleFlags, s.label, s.id));
  }

  @Test
  public void thumbRatingOnlyForRatingType3() {
    // Rating type 3 with both flags set gives a rated thumbs-up.
    ThumbRating up = (ThumbRating) ThumbRating.CREATOR.fromBundle(
        b(Rating.KEY_RATING_TYPE, 3, ThumbRating.KEY_RATED, true, ThumbRating.KEY_IS_THUMBS_UP, true));
    assertTrue(up.rated && up.isThumbsUp);
    // When only the type is given, rated defaults to false.
    assertFalse(((ThumbRating) ThumbRating.CREATOR.fromBundle(b(Rating.KEY_RATING_TYPE, 3))).rated);
    // Any other rating type, here 2, throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ThumbRating.CREATOR.fromBundle(b(Rating.KEY_RATING_TYPE, 2)));
  }

  @Test
  public void windowFromBundle() {
    // Sets every window key: nested Bundles for the media item and live configuration, longs for
    // times and positions, and ints for period indices.
    Window w = (Window) Window.CREATOR.fromBundle(b(Window.KEY_MEDIA_ITEM, b(MediaItem.KEY_MEDIA_ID, "m"),
        Window.KEY_LIVE_CONFIGURATION, b(MediaItem.LiveConfiguration.KEY_TARGET_OFFSET_MS, 3000L),
        Window.KEY_PRESENTATION_START_TIME_MS, 1L, Window.KEY_WINDOW_START_TIME_MS, 2L,
        Window.KEY_ELAPSED_REALTIME_EPOCH_OFFSET_MS, 3L, Window.KEY_DEFAULT_POSITION_US, 4L, Window.KEY_DURATION_US, 5L,
        Window.KEY_POSITION_IN_FIRST_PERIOD_US, 6L, Window.KEY_FIRST_PERIOD_INDEX, 7, Window.KEY_LAST_PERIOD_INDEX, 8,
        Window.KEY_IS_SEEKABLE, true, Window.KEY_IS_PLACEHOLDER, true));
    // Marking the window as a placeholder makes its uid the shared PLACEHOLDER_UID instance, hence
    // assertSame.
    assertSame(Window.PLACEHOLDER_UID, w.uid);
    assertEquals("m", w.mediaItem.mediaId);
    assertEquals(3000L, w.liveConfiguration.targetOffsetMs);
    assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L), List.of(w.presentationStartTimeMs, w.windowStartTimeMs,
        w.elapsedRealtimeEpochOffsetMs, w.defaultPositionUs, w.durationUs, w.positionInFirstPeriodUs));
    // isDynamic is not in the Bundle, so it must read false between the flags that were set.
    assertEquals(List.of(7, 8, true, false, true),
        List.of(w.firstPeriodIndex, w.lastPeriodIndex, w.isSeekable, w.isDynamic, w.isPlaceholder));
    // An empty Bundle gives the shared MediaItem.EMPTY, no live configuration, UNSET start time
    // and duration, and a default position of 0.
    Window empty = (Window) Window.CREATOR.fromBundle(b());
    assertSame(MediaItem.EMPTY, empty.mediaItem);
    assertNull(empty.liveConfiguration);
    assertEquals(List.of(UNSET, UNSET, 0L), List.of(empty.windowStartTimeMs, empty.durationUs, empty.defaultPositionUs));
  }

  @Test
  public void otherKindsGiveTrackSelectorParameters() {
    // Only width and audio language are given, so every other field, such as maxVideoHeight, must
    // equal the one in Parameters.DEFAULT.
    TrackSelector.Parameters p = (TrackSelector.Parameters) TrackSelector.Parameters.CREATOR.fromBundle(
        b(TrackSelector.Parameters.KEY_MAX_VIDEO_WIDTH, 1280, TrackSelector.Parameters.KEY_PREFERRED_AUDIO_LANGUAGE, "zh"));
    assertEquals(List.of(1280, TrackSelector.Parameters.DEFAULT.maxVideoHeight, "zh"),
        List.of(p.maxVideoWidth, p.maxVideoHeight, p.preferredAudioLanguage));
  }

  @Test
  public void evaluateKeepsCommAndMlltFrames() {
    // The MP3 extractor's frame predicate takes a major version and four id characters.
    MultiTypeCallback p = mp3.Mp3Extractor.FRAME_PREDICATE;
    // Version 3 COMM and version 4 MLLT frames are kept.
    assertTrue(p.evaluate(3, 'C', 'O', 'M', 'M') && p.evaluate(4, 'M', 'L', 'L', 'T'));
    // Version 2 ids have three characters, so COM and MLL with 0 as the fourth character are kept.
    assertTrue(p.evaluate(2, 'C', 'O', 'M', 0) && p.evaluate(2, 'M', 'L', 'L', 0));
    // The three-character form under version 3 is dropped, and so is a TIT2 frame.
    assertFalse(p.evaluate(3, 'C', 'O', 'M', 0) || p.evaluate(3, 'T', 'I', 'T', '2'));
  }

  @Test
  public void getScorePrefersGoogleCodecs() {
    // Scores depend on the codec name. OMX.google.aac.decoder scores 1, while a qcom name and the
    // lower-case omx.google.x are expected to total 0.
    MultiTypeCallback s = new MultiTypeCallback(0);
    assertEquals(1, s.getScore(new CodecInfo("OMX.google.aac.decoder")));
    assertEquals(0, s.getScore(new CodecInfo("OMX.qcom.video.decoder.avc")) + s.getScore(new CodecInfo("omx.google.x")));
  }

  /**
   * Builds a Robolectric capture result that carries only the AF, AE and AWB states.
   */
  static TotalCaptureResult result(int afState, int aeState, int awbState) {
    return TotalCaptureResultBuilder.newBuilder().set(CaptureResult.CONTROL_AF_STATE, afState)
        .set(CaptureResult.CONTROL_AE_STATE, aeState).set(CaptureResult.CONTROL_AWB_STATE, awbState).build();
  }

  @Test
  public void checkIsWhetherAeAfAndAwbConverged() {
    MultiTypeCallback c = new MultiTypeCallback(0);
    // Focus locked with AE and AWB converged passes; the same result with AE still searching
    // fails.
    assertTrue(c.check(result(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_CONVERGED,
        CaptureResult.CONTROL_AWB_STATE_CONVERGED)));
    assertFalse(c.check(result(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_SEARCHING,
        CaptureResult.CONTROL_AWB_STATE_CONVERGED)));
  }

  @Test
  public void acceptRunsTheAction() {
    // A one-element array lets the lambda record the call, since captured locals must be
    // effectively final.
    boolean[] ran = {false};
    // The cast picks the Dispatcher.Action overload. accept must run the action before it returns,
    // because the next line checks the flag at once.
    new MultiTypeCallback(0).accept((actions.Dispatcher.Action) () -> ran[0] = true);
    assertTrue(ran[0]);
  }

  @Test
  public void applyTurnsVoidToTrueForKind0Only() {
    // Kind 0 maps a null input to Boolean true; kind 3 returns null for an empty list.
    assertEquals(true, new MultiTypeCallback(0).apply(null));
    assertNull(new MultiTypeCallback(3).apply(List.of()));
  }

  @Test
  public void invokeReportsAPlayerTimeout() {
    List<PlaybackException> errors = new ArrayList<>();
    // errors::add fits Player.Listener, so each PlaybackException handed to the listener is
    // recorded.
    Player.Listener listener = errors::add;
    MultiTypeCallback e = new MultiTypeCallback(0);
    e.invoke(listener);
    e.invoke(listener);
    // Two calls must produce two distinct exception objects, not one shared instance.
    assertNotSame(errors.get(0), errors.get(1));
    // The error wraps a PlayerTimeoutException and carries code 1003.
    assertTrue(errors.get(0).getCause() instanceof PlayerTimeoutException);
    assertEquals(1003, errors.get(0).errorCode);
  }

  @Test
  public void iterationFinishedEventTakesAnalyticsListeners() {
    MultiTypeCallback e = new MultiTypeCallback(0);
    // An AnalyticsListener with no overrides is accepted; any other listener type fails with
    // ClassCastException.
    e.invoke(new AnalyticsListener() {}, new FlagSet());
    assertThrows(ClassCastException.class, () -> e.invoke(new Object(), new FlagSet()));
  }

  @Test
  public void getConstructorOnlyWhenFlacIsAvailable() throws Exception {
    // FlacLibrary.available is static, so each assignment decides what the next getConstructor
    // call returns: FlacExtractor's constructor when true, null when false.
    androidx.media3.decoder.flac.FlacLibrary.available = true;
    assertEquals("FlacExtractor", new MultiTypeCallback(0).getConstructor().getDeclaringClass().getSimpleName());
    androidx.media3.decoder.flac.FlacLibrary.available = false;
    assertNull(new MultiTypeCallback(0).getConstructor());
  }
}
