// Stands in for media3's Util.clamp (reached here as util.LogTags).
package util;

public final class LogTags {
  private LogTags() {}

  public static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }
}
