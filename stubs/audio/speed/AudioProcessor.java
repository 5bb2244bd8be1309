// Stands in for media3's AudioProcessor: the configure / queueInput / getOutput / queueEndOfStream /
// flush / reset cycle of a step in an audio chain, with its AudioFormat, UnhandledFormatException and
// EMPTY_BUFFER.
package audio.speed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioProcessor {
  ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

  AudioFormat configure(AudioFormat inputAudioFormat) throws UnhandledFormatException;

  boolean isActive();

  void queueInput(ByteBuffer inputBuffer);

  void queueEndOfStream();

  ByteBuffer getOutput();

  boolean isEnded();

  void flush();

  void reset();

  // encoding: 2 16-bit, 3 8-bit, 4 float, 0x10000000 16-bit big-endian, 0x20000000 24-bit,
  // 0x30000000 32-bit PCM
  final class AudioFormat {
    public static final AudioFormat NOT_SET = new AudioFormat(-1, -1, -1);
    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public AudioFormat(int sampleRate, int channelCount, int encoding) {
      this.sampleRate = sampleRate;
      this.channelCount = channelCount;
      this.encoding = encoding;
    }
  }

  final class UnhandledFormatException extends Exception {
    public UnhandledFormatException(AudioFormat format) {
      super("Unhandled format: " + format.sampleRate + " Hz, " + format.channelCount
          + " channels, encoding " + format.encoding);
    }
  }
}
