/*
 * Changes the speed, pitch and sample rate of 16-bit PCM by feeding it through a SonicStream.
 * configure records the input and output formats and marks a rebuild as pending. flush, when
 * active, builds a new SonicStream from those formats and the current speed and pitch, or zeroes
 * the counters of the existing one. queueInput copies samples into the stream's input array and
 * processes them. getOutput drains the processed frames into a reusable direct buffer.
 * queueEndOfStream pads the input with silence so buffered frames come out, and trims the extra.
 * The processor has ended once input has ended and no output frames remain. reset restores every
 * field to its constructed state.
 */
package audio.speed;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class SpeedPitchProcessor implements AudioProcessor {
    public AudioFormat inputAudioFormat;
    public AudioFormat outputAudioFormat;
    /**
     * These are the formats from the last active flush, which the current stream was built from.
     */
    public AudioFormat flushedInputFormat;
    public AudioFormat flushedOutputFormat;
    /**
     * Set by configure, so the next active flush builds a new stream instead of only clearing
     * counters.
     */
    public boolean configurePending;
    /**
     * Stays null until an active flush. queueInput needs it to exist.
     */
    public SonicStream sonicStream;
    /**
     * Speed and pitch are read only when flush builds a stream, so changing them later has no
     * effect on an existing stream.
     */
    public float speed = 1f;
    public float pitch = 1f;
    /**
     * A direct buffer reused by getOutput and grown when a larger output arrives. shortBuffer must
     * be re-created whenever it is replaced.
     */
    public ByteBuffer buffer;
    public ShortBuffer shortBuffer;
    /**
     * Holds the next result of getOutput, which hands it out once and then replaces it with
     * EMPTY_BUFFER.
     */
    public ByteBuffer outputBuffer;
    public long totalInputBytes;
    public long totalOutputBytes;
    public int outputSampleRate;
    public boolean inputEnded;

    public SpeedPitchProcessor() {
        inputAudioFormat = AudioFormat.NOT_SET;
        outputAudioFormat = AudioFormat.NOT_SET;
        flushedInputFormat = AudioFormat.NOT_SET;
        flushedOutputFormat = AudioFormat.NOT_SET;
        buffer = EMPTY_BUFFER;
        shortBuffer = buffer.asShortBuffer();
        outputBuffer = EMPTY_BUFFER;
        // -1 表示沿用输入采样率
        outputSampleRate = -1;
    }

    @Override
    @CanIgnoreReturnValue
    public AudioFormat configure(AudioFormat inputAudioFormat) throws UnhandledFormatException {
        // 仅支持 16 位 PCM
        if (inputAudioFormat.encoding != 2) {
            throw new UnhandledFormatException(inputAudioFormat);
        }
        // An output rate of 48000 is used as is, while -1 takes the input rate, for example 44100.
        int sampleRate = outputSampleRate == -1
                ? inputAudioFormat.sampleRate
                : outputSampleRate;
        this.inputAudioFormat = inputAudioFormat;
        outputAudioFormat = new AudioFormat(sampleRate, inputAudioFormat.channelCount, 2);
        // The new formats only take effect at the next flush.
        configurePending = true;
        return outputAudioFormat;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // Returning early on empty input also skips touching the stream.
        if (!inputBuffer.hasRemaining()) return;
        SonicStream stream = sonicStream;

        int numBytes = inputBuffer.remaining();
        totalInputBytes += numBytes;

        // The short view starts at the input's current position and keeps the input's byte order.
        ShortBuffer inputShortBuffer = inputBuffer.asShortBuffer();
        // For example, 4096 bytes of stereo are 2048 shorts, which make 1024 frames.
        int framesToWrite = inputShortBuffer.remaining() / stream.channelCount;
        // 扩充输入缓冲区以容纳新的帧
        stream.inputBuffer = stream.ensureSpaceForAdditionalFrames(stream.inputBuffer, stream.inputFrameCount, framesToWrite);
        // The new samples go right after the frames already queued. The length works out to frames
        // × channels shorts.
        inputShortBuffer.get(
                stream.inputBuffer,
                stream.inputFrameCount * stream.channelCount,
                framesToWrite * stream.channelCount * 2 / 2
        );
        stream.inputFrameCount += framesToWrite;
        stream.processStreamInput();

        // Reading through the short view doesn't move the byte buffer, so its position is advanced
        // here by the bytes consumed.
        inputBuffer.position(inputBuffer.position() + numBytes);
    }

    @Override
    public void queueEndOfStream() {
        // 确保 sonicStream 存在
        SonicStream stream = sonicStream;
        if (stream != null) {
            // The expected total is the current output plus the queued input scaled by speed,
            // pitch and rate, rounded by adding 0.5. For example, speed 2, pitch 1, rate 1 and
            // 1000 queued frames give 500.
            int expectedOutputFrames = stream.outputFrameCount + (int)
                    ((stream.inputFrameCount / (stream.speed / stream.pitch) + stream.pitchFrameCount)
                            / (stream.pitch * stream.rate)
                            + 0.5f);
            // 用静音帧填充输入，使剩余的帧都能被处理
            stream.inputBuffer = stream.ensureSpaceForAdditionalFrames(stream.inputBuffer, stream.inputFrameCount,
                    stream.inputFrameCount + 2 * stream.maxRequiredFrameCount);
            // Zeros fill 2 × maxRequiredFrameCount frames after the queued input, so processing
            // can reach the last real frames.
            for (int xSample = 0; xSample < 2 * stream.maxRequiredFrameCount * stream.channelCount; xSample++) {
                stream.inputBuffer[(stream.inputFrameCount * stream.channelCount) + xSample] = 0;
            }
            stream.inputFrameCount += 2 * stream.maxRequiredFrameCount;
            stream.processStreamInput();
            // Output produced from the padding is cut back to the expected count.
            if (stream.outputFrameCount > expectedOutputFrames) {
                stream.outputFrameCount = expectedOutputFrames;
            }
            // The input-side counters are cleared so the padding is not carried into later input.
            stream.inputFrameCount = 0;
            stream.remainingInputToCopyFrameCount = 0;
            stream.pitchFrameCount = 0;
        }
        // Input is marked as ended even when no stream exists, so isEnded can still become true.
        inputEnded = true;
    }

    @Override
    public boolean isActive() {
        return outputAudioFormat.sampleRate != -1
                && (Math.abs(speed - 1f) >= 0.0001f
                || Math.abs(pitch - 1f) >= 0.0001f
                || outputAudioFormat.sampleRate != inputAudioFormat.sampleRate);
    }

    @Override
    public void flush() {
        // When inactive, the stream is left as it is and only the output and counters below are
        // cleared.
        if (isActive()) {
            flushedInputFormat = inputAudioFormat;
            flushedOutputFormat = outputAudioFormat;
            if (configurePending) {
                sonicStream =
                        new SonicStream(
                                flushedInputFormat.sampleRate,
                                flushedInputFormat.channelCount,
                                speed,
                                pitch,
                                flushedOutputFormat.sampleRate);
            } else {
                if (sonicStream != null) {
                    // Zeroing the counters keeps the stream's arrays and settings while discarding
                    // the queued audio.
                    sonicStream.inputFrameCount = 0;
                    sonicStream.outputFrameCount = 0;
                    sonicStream.pitchFrameCount = 0;
                    sonicStream.oldRatePosition = 0;
                    sonicStream.newRatePosition = 0;
                    sonicStream.remainingInputToCopyFrameCount = 0;
                    sonicStream.prevPeriod = 0;
                    sonicStream.prevMinDiff = 0;
                    sonicStream.minDiff = 0;
                    sonicStream.maxDiff = 0;
                }
            }
        }
        outputBuffer = EMPTY_BUFFER;
        totalInputBytes = 0;
        totalOutputBytes = 0;
        inputEnded = false;
    }

    @Override
    public ByteBuffer getOutput() {
        // 确保 sonicStream 存在
        SonicStream stream = sonicStream;
        if (stream != null) {
            // The byte size is frames × channels × 2, so 512 stereo frames give 2048 bytes.
            int outputSize = stream.outputFrameCount * stream.channelCount * 2;
            if (outputSize > 0) {
                // The direct buffer grows in native order when it is too small. Otherwise it is
                // cleared and reused.
                if (buffer.capacity() < outputSize) {
                    buffer = ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
                    shortBuffer = buffer.asShortBuffer();
                } else {
                    buffer.clear();
                    shortBuffer.clear();
                }
                // 尽可能多地读出输出帧，剩余的帧移到缓冲区开头
                int framesRead = Math.min(shortBuffer.remaining() / stream.channelCount, stream.outputFrameCount);
                shortBuffer.put(stream.outputBuffer, 0, framesRead * stream.channelCount);
                stream.outputFrameCount -= framesRead;
                // Any frames not read are moved to the start of the stream's output array.
                System.arraycopy(stream.outputBuffer, framesRead * stream.channelCount, stream.outputBuffer, 0,
                        stream.outputFrameCount * stream.channelCount);
                totalOutputBytes += outputSize;
                buffer.limit(outputSize);
                outputBuffer = buffer;
            }
        }
        // The result is handed over once. A second call with no new frames returns EMPTY_BUFFER.
        ByteBuffer outBuffer = outputBuffer;
        outputBuffer = EMPTY_BUFFER;
        return outBuffer;
    }

    @Override
    public boolean isEnded() {
        // Ended only after queueEndOfStream, and only once getOutput has drained every output
        // frame.
        return inputEnded && (sonicStream == null || sonicStream.outputFrameCount * sonicStream.channelCount * 2 == 0);
    }

    @Override
    public void reset() {
        speed = 1f;
        pitch = 1f;
        inputAudioFormat = AudioFormat.NOT_SET;
        outputAudioFormat = AudioFormat.NOT_SET;
        flushedInputFormat = AudioFormat.NOT_SET;
        flushedOutputFormat = AudioFormat.NOT_SET;
        buffer = EMPTY_BUFFER;
        shortBuffer = buffer.asShortBuffer();
        outputBuffer = EMPTY_BUFFER;
        outputSampleRate = -1;
        configurePending = false;
        sonicStream = null;
        totalInputBytes = 0;
        totalOutputBytes = 0;
        inputEnded = false;
    }
}
