/*
 * isAvailable returns whatever a test last stored in the static field, which is null until set.
 * FlacExtractor provides a constructor taking int flags.
 */
package androidx.media3.decoder.flac;

import extractor.Extractor;

// The optional FLAC extension as the extractors factory looks it up by name.
public final class FlacLibrary {
  public static Boolean available;

  public static Boolean isAvailable() {
    return available;
  }
}

class FlacExtractor implements Extractor {
  public FlacExtractor(int flags) {}
}
