// Stands in for media3's BaseAudioProcessor: configure asks onConfigure for the output format (NOT_SET:
// nothing to do), flush makes the configured formats current, replaceOutputBuffer hands out the
// buffer that getOutput returns once.
package audio.speed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseAudioProcessor implements AudioProcessor {
  public AudioFormat inputAudioFormat = AudioFormat.NOT_SET;
  public AudioFormat outputAudioFormat = AudioFormat.NOT_SET;
  private AudioFormat pendingInputAudioFormat = AudioFormat.NOT_SET;
  private AudioFormat pendingOutputAudioFormat = AudioFormat.NOT_SET;
  private ByteBuffer buffer = EMPTY_BUFFER;
  private ByteBuffer outputBuffer = EMPTY_BUFFER;
  private boolean inputEnded;

  public abstract AudioFormat onConfigure(AudioFormat inputAudioFormat)
      throws UnhandledFormatException;

  @Override
  public final AudioFormat configure(AudioFormat inputAudioFormat) throws UnhandledFormatException {
    pendingInputAudioFormat = inputAudioFormat;
    pendingOutputAudioFormat = onConfigure(inputAudioFormat);
    return isActive() ? pendingOutputAudioFormat : inputAudioFormat;
  }

  @Override
  public boolean isActive() {
    return pendingOutputAudioFormat != AudioFormat.NOT_SET;
  }

  // the cleared buffer of at least size bytes that the next getOutput returns
  public final ByteBuffer replaceOutputBuffer(int size) {
    if (buffer.capacity() < size) {
      buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    } else {
      buffer.clear();
    }
    outputBuffer = buffer;
    return buffer;
  }

  @Override
  public void queueEndOfStream() {
    // No onQueueEndOfStream hook is called here, unlike media3's BaseAudioProcessor.
    inputEnded = true;
  }

  @Override
  public ByteBuffer getOutput() {
    ByteBuffer out = outputBuffer;
    outputBuffer = EMPTY_BUFFER;
    return out;
  }

  @Override
  public boolean isEnded() {
    return inputEnded && outputBuffer == EMPTY_BUFFER;
  }

  @Override
  public final void flush() {
    // This stub calls no onFlush hook, unlike media3's BaseAudioProcessor, so subclasses get no
    // call to clear their state on flush.
    outputBuffer = EMPTY_BUFFER;
    inputEnded = false;
    inputAudioFormat = pendingInputAudioFormat;
    outputAudioFormat = pendingOutputAudioFormat;
  }

  @Override
  public final void reset() {
    // No onReset hook is called here, unlike media3's BaseAudioProcessor.
    flush();
    buffer = EMPTY_BUFFER;
    inputAudioFormat = outputAudioFormat = AudioFormat.NOT_SET;
    pendingInputAudioFormat = pendingOutputAudioFormat = AudioFormat.NOT_SET;
  }
}
