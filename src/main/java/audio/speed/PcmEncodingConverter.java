/*
 * Converts 8-bit, 24-bit, 32-bit, float and big-endian 16-bit PCM into 16-bit little-endian PCM,
 * keeping the sample rate and channel count. onConfigure accepts only those encodings plus plain
 * 16-bit (encoding 2) and rejects the rest. For 16-bit input it returns NOT_SET, since that input
 * already has the target encoding. queueInput first sizes an output buffer for the input's
 * encoding. It then writes two bytes per sample, consumes the whole input and flips the output for
 * reading.
 */
package audio.speed;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.nio.ByteBuffer;

import util.LogTags;

public final class PcmEncodingConverter extends BaseAudioProcessor {

  @CanIgnoreReturnValue
  @Override
  public AudioFormat onConfigure(AudioFormat inputAudioFormat)
      throws UnhandledFormatException {
    int encoding = inputAudioFormat.encoding;
    // Accepted: 8-bit, 16-bit, 24-bit, 32-bit, float and big-endian 16-bit PCM.
    if (encoding != 3
        && encoding != 2
        && encoding != 536870912
        && encoding != 805306368
        && encoding != 4
        && encoding != 268435456) {
      throw new UnhandledFormatException(inputAudioFormat);
    }
    // Input already in encoding 2 is not converted, so NOT_SET is returned instead of an output
    // format.
    if (encoding == 2) {
      return AudioFormat.NOT_SET;
    }
    return new AudioFormat(
        inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 2);
  }

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    // The loops below read by absolute index from position to limit, so they never move the
    // input's position.
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    int size = limit - position;

    int resampledSize;
    switch (inputAudioFormat.encoding) {
      case 3: // 8-bit
        // Each 1-byte sample becomes 2 bytes, so 100 input bytes need 200 output bytes.
        resampledSize = size * 2;
        break;
      case 268435456: // 16-bit big-endian
        resampledSize = size;
        break;
      case 536870912: // 24-bit
        // 24-bit samples are 3 bytes, so 9 bytes hold 3 samples, which need 6 output bytes.
        resampledSize = (size / 3) * 2;
        break;
      case 805306368: // 32-bit
        // 32-bit samples keep 2 of their 4 bytes, so the size halves.
        resampledSize = size / 2;
        break;
      case 4: // float
        resampledSize = size / 2;
        break;
      default:
        throw new IllegalStateException();
    }

    ByteBuffer buffer = replaceOutputBuffer(resampledSize);
    switch (inputAudioFormat.encoding) {
      case 3: // 8-bit
        for (int i = position; i < limit; i++) {
          buffer.put((byte) 0);
          // The unsigned 8-bit value, minus 128, becomes the high byte over a zero low byte. For
          // example, 0xFF becomes 127 << 8 = 32512, and 0x80 becomes 0.
          buffer.put((byte) ((inputBuffer.get(i) & 0xFF) - 128));
        }
        break;
      case 268435456: // 16-bit big-endian
        for (int i = position; i < limit; i += 2) {
          // Swapping each byte pair turns big-endian samples into little-endian ones.
          buffer.put(inputBuffer.get(i + 1));
          buffer.put(inputBuffer.get(i));
        }
        break;
      case 536870912: // 24-bit
        for (int i = position; i < limit; i += 3) {
          // Of the 3 bytes, the lowest is dropped and the two upper bytes are kept in
          // little-endian order.
          buffer.put(inputBuffer.get(i + 1));
          buffer.put(inputBuffer.get(i + 2));
        }
        break;
      case 805306368: // 32-bit
        for (int i = position; i < limit; i += 4) {
          // Only the two most significant bytes of each 4-byte sample are kept.
          buffer.put(inputBuffer.get(i + 2));
          buffer.put(inputBuffer.get(i + 3));
        }
        break;
      case 4: // float
        for (int i = position; i < limit; i += 4) {
          float floatVal = LogTags.clamp(inputBuffer.getFloat(i), -1.0f, 1.0f);
          // Values are clamped first, so they stay within the short range. For example, 0.5 ×
          // 32767 = 16383.5, which truncates to 16383 and is written low byte first.
          short value = (short) (floatVal * Short.MAX_VALUE);
          buffer.put((byte) (value & 0xFF));
          buffer.put((byte) (value >> 8 & 0xFF));
        }
        break;
      default:
        throw new IllegalStateException();
    }

    // Moving the position to the limit marks all input as consumed, since the loops used absolute
    // reads.
    inputBuffer.position(inputBuffer.limit());
    // Flipping turns the bytes just written into the readable range for the next processor.
    buffer.flip();
  }
}
