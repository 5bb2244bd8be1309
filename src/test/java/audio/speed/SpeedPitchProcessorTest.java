/*
 * Tests the speed, pitch and output-rate processor by feeding one second of a 200 Hz tone and
 * draining every output buffer after end of stream. The number of output frames shows how time is
 * scaled. The count of sign changes on the first channel shows the pitch, because a tone crosses
 * zero twice per cycle.
 */
package audio.speed;

import static org.junit.Assert.*;

import audio.speed.AudioProcessor.AudioFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import org.junit.Test;

public class SpeedPitchProcessorTest {
  // one second of a 200 Hz tone at 8000 Hz: 400 zero crossings per channel
  private static final int N = 8000;

  private static short[] run(SpeedPitchProcessor p, int channels) throws Exception {
    // configure reports outputSampleRate as the output rate, or the input rate of 8000 when the
    // field is still -1.
    assertEquals(p.outputSampleRate == -1 ? 8000 : p.outputSampleRate,
        p.configure(new AudioFormat(8000, channels, 2)).sampleRate);
    p.flush();
    ByteBuffer in = ByteBuffer.allocateDirect(N * channels * 2).order(ByteOrder.nativeOrder());
    // i / channels is the frame index, so every channel of a frame gets the same sample value.
    for (int i = 0; i < N * channels; i++) in.putShort((short) (10000 * Math.sin(2 * Math.PI * 200 * (i / channels) / 8000)));
    in.flip();
    p.queueInput(in);
    assertFalse(in.hasRemaining());
    p.queueEndOfStream();
    // The capacity is four times the input, which leaves room for any of the scalings tested.
    ShortBuffer out = ShortBuffer.allocate(4 * N * channels);
    // getOutput is called until it returns an empty buffer, and only then is the stream expected
    // to report ended.
    for (ByteBuffer b = p.getOutput(); b.hasRemaining(); b = p.getOutput()) out.put(b.asShortBuffer());
    assertTrue(p.isEnded());
    short[] s = new short[out.position()];
    out.flip().get(s);
    return s;
  }

  private static int crossings(short[] s, int channels) {
    int n = 0;
    // Stepping by the channel count compares each first-channel sample with the one a frame
    // earlier. A negative sample on one side and a non-negative one on the other counts as one
    // crossing.
    for (int i = channels; i < s.length; i += channels) if ((s[i - channels] < 0) != (s[i] < 0)) n++;
    return n;
  }

  @Test
  public void speedTwoHalvesTheFramesAtTheSamePitch() throws Exception {
    SpeedPitchProcessor p = new SpeedPitchProcessor();
    p.speed = 2f;
    short[] out = run(p, 1);
    // At speed 2 the 8000 input frames become about 4000. The 200 Hz tone then lasts half a
    // second, which gives about 200 crossings.
    assertEquals(N / 2, out.length, 2);
    assertEquals(200, crossings(out, 1), 10);
  }

  @Test
  public void pitchTwoKeepsTheDuration() throws Exception {
    SpeedPitchProcessor p = new SpeedPitchProcessor();
    p.pitch = 2f;
    short[] out = run(p, 1);
    assertEquals(N, out.length, 2);
    // At pitch 2 the length stays at 8000 frames and the tone rises to 400 Hz, which gives about
    // 800 crossings in the same second.
    assertEquals(800, crossings(out, 1), 40);
  }

  @Test
  public void outputRateResamples() throws Exception {
    SpeedPitchProcessor p = new SpeedPitchProcessor();
    p.outputSampleRate = 4000;
    short[] out = run(p, 2);
    // Stereo output holds two shorts per frame. Resampling to 4000 Hz halves the frames to 4000
    // but keeps one second of 200 Hz, so the crossings stay near 400.
    assertEquals(N / 2, out.length / 2, 1);
    assertEquals(400, crossings(out, 2), 10);
  }

  @Test
  public void passthroughAndRefusedFormats() throws Exception {
    SpeedPitchProcessor p = new SpeedPitchProcessor();
    // Encoding 3 input is refused when configuring.
    assertThrows(AudioProcessor.UnhandledFormatException.class, () -> p.configure(new AudioFormat(8000, 1, 3)));
    // A speed this close to 1 still leaves the processor inactive, so the stream passes through
    // unchanged.
    p.speed = 1.00001f;
    p.configure(new AudioFormat(8000, 1, 2));
    assertFalse(p.isActive());
    p.flush();
    // While inactive, flush creates no sonic stream, and end of stream is reached at once with the
    // shared empty buffer as output.
    assertNull(p.sonicStream);
    p.queueEndOfStream();
    assertTrue(p.isEnded());
    assertSame(AudioProcessor.EMPTY_BUFFER, p.getOutput());
    p.speed = 2f;
    // reset puts speed back to 1 and leaves the processor inactive.
    p.reset();
    assertEquals(1f, p.speed, 0f);
    assertFalse(p.isActive());
  }
}
