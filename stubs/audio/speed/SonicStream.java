// Stands in for media3's Sonic: changes speed, pitch and sample rate of interleaved 16-bit PCM.
// Tempo (speed / pitch) is changed pitch-synchronously: the pitch period is found by the least mean
// difference between neighbouring stretches, and whole periods are dropped (faster) or repeated
// (slower) with a linear cross-fade. The result then passes through pitchBuffer to a linear
// resampler by pitch * rate, which moves the pitch and the sample rate without changing the tempo.
package audio.speed;

import java.util.Arrays;

public final class SonicStream {
  public final int inputSampleRate;
  public final int channelCount;
  public final float speed;
  public final float pitch;
  // input rate / output rate
  public final float rate;
  public final int minPeriod;
  public final int maxPeriod;
  // input frames one tempo step may read
  public final int maxRequiredFrameCount;
  public short[] inputBuffer;
  public short[] outputBuffer;
  public short[] pitchBuffer;
  public int inputFrameCount;
  public int outputFrameCount;
  public int pitchFrameCount;
  // resampler: input frames consumed and output frames made since both last met on a whole tick
  public int oldRatePosition;
  public int newRatePosition;
  public int remainingInputToCopyFrameCount;
  public int prevPeriod;
  public int prevMinDiff;
  public int minDiff;
  public int maxDiff;

  public SonicStream(int inputSampleRate, int channelCount, float speed, float pitch,
      int outputSampleRate) {
    this.inputSampleRate = inputSampleRate;
    this.channelCount = channelCount;
    this.speed = speed;
    this.pitch = pitch;
    rate = (float) inputSampleRate / outputSampleRate;
    minPeriod = inputSampleRate / 400;
    maxPeriod = inputSampleRate / 65;
    maxRequiredFrameCount = 2 * maxPeriod;
    inputBuffer = new short[maxRequiredFrameCount * channelCount];
    outputBuffer = new short[maxRequiredFrameCount * channelCount];
    pitchBuffer = new short[maxRequiredFrameCount * channelCount];
  }

  // buffer, grown if needed to hold frameCount + additionalFrameCount frames
  public short[] ensureSpaceForAdditionalFrames(short[] buffer, int frameCount,
      int additionalFrameCount) {
    int needed = (frameCount + additionalFrameCount) * channelCount;
    return buffer.length >= needed ? buffer : Arrays.copyOf(buffer, Math.max(needed, buffer.length * 2));
  }

  // Turns as much queued input as possible into output frames.
  public void processStreamInput() {
    int start = outputFrameCount;
    float tempo = speed / pitch;
    float resample = rate * pitch;
    if (tempo > 1.00001f || tempo < 0.99999f) {
      changeTempo(tempo);
    } else {
      appendOutput(inputBuffer, 0, inputFrameCount);
      inputFrameCount = 0;
    }
    if (resample != 1f) {
      int n = outputFrameCount - start;
      pitchBuffer = ensureSpaceForAdditionalFrames(pitchBuffer, pitchFrameCount, n);
      System.arraycopy(outputBuffer, start * channelCount, pitchBuffer, pitchFrameCount * channelCount,
          n * channelCount);
      pitchFrameCount += n;
      outputFrameCount = start;
      resample(resample);
    }
  }

  private void appendOutput(short[] from, int frame, int frames) {
    outputBuffer = ensureSpaceForAdditionalFrames(outputBuffer, outputFrameCount, frames);
    System.arraycopy(from, frame * channelCount, outputBuffer, outputFrameCount * channelCount,
        frames * channelCount);
    outputFrameCount += frames;
  }

  // Appends frames frames fading from `from` to `to` (input frame indexes).
  private void appendCrossFade(int frames, int from, int to) {
    outputBuffer = ensureSpaceForAdditionalFrames(outputBuffer, outputFrameCount, frames);
    for (int i = 0; i < frames; i++) {
      for (int c = 0; c < channelCount; c++) {
        int a = inputBuffer[(from + i) * channelCount + c];
        int b = inputBuffer[(to + i) * channelCount + c];
        outputBuffer[(outputFrameCount + i) * channelCount + c] = (short) ((a * (frames - i) + b * i) / frames);
      }
    }
    outputFrameCount += frames;
  }

  private void changeTempo(float tempo) {
    if (inputFrameCount < maxRequiredFrameCount) return;
    int pos = 0;
    do {
      if (remainingInputToCopyFrameCount > 0) {
        int n = Math.min(maxRequiredFrameCount, remainingInputToCopyFrameCount);
        appendOutput(inputBuffer, pos, n);
        remainingInputToCopyFrameCount -= n;
        pos += n;
      } else {
        int period = findPitchPeriod(pos);
        if (tempo > 1f) {
          // fade out of the first period into the next: the first period's length is dropped
          int n = tempo >= 2f ? (int) (period / (tempo - 1f)) : period;
          appendCrossFade(n, pos, pos + period);
          if (tempo < 2f) remainingInputToCopyFrameCount = (int) (period * (2f - tempo) / (tempo - 1f) + 0.5f);
          pos += period + n;
        } else {
          // the period, then a fade from the next period back into it: n frames are added
          int n = tempo <= 0.5f ? (int) (period * tempo / (1f - tempo)) : period;
          appendOutput(inputBuffer, pos, period);
          appendCrossFade(n, pos + period, pos);
          if (tempo > 0.5f) remainingInputToCopyFrameCount = (int) (period * (2f * tempo - 1f) / (1f - tempo) + 0.5f);
          pos += n;
        }
      }
    } while (pos + maxRequiredFrameCount <= inputFrameCount);
    inputFrameCount -= pos;
    System.arraycopy(inputBuffer, pos * channelCount, inputBuffer, 0, inputFrameCount * channelCount);
  }

  // The period in [minPeriod, maxPeriod] whose following stretch differs least from the stretch at pos.
  private int findPitchPeriod(int pos) {
    int best = minPeriod;
    minDiff = Integer.MAX_VALUE;
    maxDiff = 0;
    // This stub searches every period at full rate over all interleaved channels, while media3's
    // Sonic first searches a channel-averaged copy downsampled to about 4 kHz and then refines
    // near that best period.
    for (int period = minPeriod; period <= maxPeriod; period++) {
      long sum = 0;
      for (int i = pos * channelCount; i < (pos + period) * channelCount; i++) {
        sum += Math.abs(inputBuffer[i] - inputBuffer[i + period * channelCount]);
      }
      int diff = (int) (sum / period);
      if (diff < minDiff) {
        minDiff = diff;
        best = period;
      }
      maxDiff = Math.max(maxDiff, diff);
    }
    // a weak match that is worse than the last one keeps the last period
    if (prevPeriod > 0 && minDiff * 2 > maxDiff && minDiff > prevMinDiff) best = prevPeriod;
    prevPeriod = best;
    prevMinDiff = minDiff;
    return best;
  }

  // Linear interpolation from pitchBuffer to the output. With old = input and new = output frames
  // per tick, input frame j sits at j * newRate and output frame k at k * oldRate.
  private void resample(float factor) {
    int oldRate = inputSampleRate;
    // media3's Sonic truncates this rate to an int and halves both rates until neither exceeds
    // 16384, while this stub keeps the full rates and rounds.
    int newRate = Math.max(1, Math.round(inputSampleRate / factor));
    int pos = 0;
    for (; pos + 1 < pitchFrameCount; pos++) {
      while ((long) newRatePosition * oldRate < (long) (oldRatePosition + 1) * newRate) {
        long frac = (long) newRatePosition * oldRate - (long) oldRatePosition * newRate;
        outputBuffer = ensureSpaceForAdditionalFrames(outputBuffer, outputFrameCount, 1);
        for (int c = 0; c < channelCount; c++) {
          int a = pitchBuffer[pos * channelCount + c];
          int b = pitchBuffer[(pos + 1) * channelCount + c];
          outputBuffer[outputFrameCount * channelCount + c] = (short) ((a * (newRate - frac) + b * frac) / newRate);
        }
        outputFrameCount++;
        newRatePosition++;
      }
      if (++oldRatePosition == oldRate) {
        oldRatePosition = 0;
        newRatePosition = 0;
      }
    }
    pitchFrameCount -= pos;
    System.arraycopy(pitchBuffer, pos * channelCount, pitchBuffer, 0, pitchFrameCount * channelCount);
  }
}
