// Stand-in for the media library's CodecUtil: the pattern of a codec profile or level number and the
// ScoreProvider that ranks codecs.
package codec;

import java.util.regex.Pattern;

public final class CodecUtil {
    // A profile or level number, after at most one non-digit (e.g. "L120").
    public static final Pattern PROFILE_PATTERN = Pattern.compile("^\\D?(\\d+)$");

    public interface ScoreProvider {
        int getScore(Object mediaCodecInfo);
    }
}
