/*
 * Tests that the converter turns each supported input encoding into 16-bit little-endian samples
 * at the same rate and channel count, reports itself inactive for input that is already 16-bit,
 * and refuses encodings it does not know. Each conversion uses a fresh converter: it is
 * configured, flushed, given one buffer, and then its whole output is read back as bytes.
 */
package audio.speed;

import static org.junit.Assert.*;

import audio.speed.AudioProcessor.AudioFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

public class PcmEncodingConverterTest {
  private static byte[] convert(int encoding, ByteBuffer in) throws Exception {
    PcmEncodingConverter c = new PcmEncodingConverter();
    // configure returns the output format, which must always be encoding 2 with the rate and
    // channel count unchanged.
    AudioFormat out = c.configure(new AudioFormat(44100, 2, encoding));
    assertEquals(2, out.encoding);
    assertEquals(44100, out.sampleRate);
    assertEquals(2, out.channelCount);
    // Input is queued only after configure and flush, and every helper here keeps that order.
    c.flush();
    c.queueInput(in);
    // The converter must take the whole buffer in one call, or later bytes would be missing from
    // the single getOutput read.
    assertFalse(in.hasRemaining());
    ByteBuffer b = c.getOutput();
    byte[] bytes = new byte[b.remaining()];
    b.get(bytes);
    return bytes;
  }

  private static byte[] convert(int encoding, int... in) throws Exception {
    // Each int is cut to its low byte, so values 0x80 to 0xFF become negative bytes with the same
    // bit pattern.
    ByteBuffer b = ByteBuffer.allocate(in.length);
    for (int v : in) b.put((byte) v);
    b.flip();
    return convert(encoding, b);
  }

  private static byte[] bytes(int... v) {
    byte[] b = new byte[v.length];
    for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
    return b;
  }

  @Test
  public void samples24BitKeepTheirTopTwoBytes() throws Exception {
    // Two three-byte samples, 11 22 33 and 44 55 66, drop their lowest byte and become 22 33 and
    // 55 66.
    assertArrayEquals(bytes(0x22, 0x33, 0x55, 0x66), convert(0x20000000, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66));
  }

  @Test
  public void otherEncodingsBecome16BitLittleEndian() throws Exception {
    // Each byte of encoding 3 becomes (v - 128) shifted left 8 and stored low byte first: 0x80
    // gives 00 00, 0xFF gives 00 7F, and 0x00 gives 00 80.
    assertArrayEquals(bytes(0, 0, 0, 0x7F, 0, 0x80, 0, 0x80), convert(3, 0x80, 0xFF, 0x00, 0x00));
    // Two-byte samples are byte-swapped, so 12 34 becomes 34 12.
    assertArrayEquals(bytes(0x34, 0x12, 0xCD, 0xAB), convert(0x10000000, 0x12, 0x34, 0xAB, 0xCD));
    // Four-byte samples keep their upper two bytes, so 11 22 33 44 becomes 33 44.
    assertArrayEquals(bytes(0x33, 0x44, 0x77, 0x88), convert(0x30000000, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88));
    ByteBuffer f = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(1f).putFloat(-2f).putFloat(0.5f).putFloat(0f);
    f.flip();
    // Floats are scaled by 32767, clamped and truncated: 1 gives 0x7FFF, -2 clamps to -32767
    // (0x8001), 0.5 gives 16383 (0x3FFF), and 0 gives 0.
    assertArrayEquals(bytes(0xFF, 0x7F, 0x01, 0x80, 0xFF, 0x3F, 0, 0), convert(4, f));
  }

  @Test
  public void pcm16IsLeftAloneAndOthersAreRefused() throws Exception {
    PcmEncodingConverter c = new PcmEncodingConverter();
    c.configure(new AudioFormat(44100, 1, 2));
    // 16-bit input needs no conversion, so the converter stays inactive.
    assertFalse(c.isActive());
    assertThrows(AudioProcessor.UnhandledFormatException.class, () -> c.configure(new AudioFormat(44100, 1, 22)));
  }
}
