// Stand-in for the media library's CodecUtil: the ScoreProvider that ranks codecs.
package codec;

public final class CodecUtil {
    public interface ScoreProvider {
        int getScore(Object mediaCodecInfo);
    }
}
