/*
 * Encodes PCM from the shared AudioRecord with the audio MediaCodec, on a loop run by this
 * Runnable, using state held by the MediaEncoder it is given: buffers, timestamps, track indexes,
 * the muxer and the push state. Each pass reads one chunk into a free input buffer, then takes at
 * most one encoded buffer out and sends it to the MP4 muxer, the RTMP pusher or both. Muxer start
 * is coordinated with the video side through audioTrackIndex, videoTrackIndex and muxerStarted.
 */
package info.obberex.icamera.services;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import util.ErrorLogger;

import java.nio.ByteBuffer;

public final class AudioEncodeRunnable implements java.lang.Runnable {
    public final MediaEncoder encoder;

    public AudioEncodeRunnable(MediaEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final void run() {

        // The loop ends only when audioRecord becomes null; any exception is logged and the next
        // pass starts.
        while (true) {
            try {
                final AudioRecord audioRecord = encoder.audioRecord;
                final MediaCodec.BufferInfo bufferInfo = encoder.audioBufferInfo;
                //audioRecord为空时结束线程
                if (audioRecord == null) return;
                // Waits up to 100 ms for a free input buffer; with none, the pass skips reading
                // and only drains output.
                int inputBufferIndex = encoder.audioEncoder.dequeueInputBuffer(100000);
                if (inputBufferIndex >= 0) {
                    // A result of zero or below queues nothing and leaves audioTimeUs unchanged.
                    int size = encoder.audioRecord.read(encoder.pcmBuffer, 0, encoder.pcmBuffer.length);
                    if (size > 0) {
                        ByteBuffer inputBuffer = encoder.audioEncoder.getInputBuffer(inputBufferIndex);
                        inputBuffer.put(encoder.pcmBuffer);
                        encoder.audioEncoder.queueInputBuffer(inputBufferIndex, 0, size, encoder.audioTimeUs, 0);
                        // Advances the timestamp by the duration of size bytes. Example: 88200
                        // bytes per second and size 8820 give a step of 100000 us, size 6000 one
                        // of 68027 us (rounded down to the microsecond).
                        long realAddBuffer = 1000000L * size / encoder.pcmBytesPerSecond;
                        encoder.audioTimeUs += realAddBuffer;
                    }
                }
                int outputBufferIndex = encoder.audioEncoder.dequeueOutputBuffer(bufferInfo, 100000);
                if (outputBufferIndex >= 0) {
                    ByteBuffer encodedData = encoder.audioEncoder.getOutputBuffer(outputBufferIndex);
                    MediaFormat outputFormat = encoder.audioEncoder.getOutputFormat(outputBufferIndex);
                    // While muxerStarted is false and videoTrackIndex is still -1, encoded audio
                    // is released without being written to the file.
                    if (encoder.muxer != null) {
                        // This side starts the muxer only after the video track exists.
                        if (encoder.audioTrackIndex == -1) {
                            encoder.audioTrackIndex = encoder.muxer.addTrack(outputFormat);
                        }
                        if (encoder.muxerStarted) {
                            encoder.muxer.writeSampleData(encoder.audioTrackIndex, encodedData, bufferInfo);
                        } else if (encoder.videoTrackIndex > -1) {
                            encoder.muxer.start();
                            encoder.muxerStarted = true;
                            encoder.muxer.writeSampleData(encoder.audioTrackIndex, encodedData, bufferInfo);
                        }
                    }
                    if (encoder.pushState == 101) {
                        final byte[] data = new byte[encodedData.remaining()];
                        encodedData.get(data, 0, data.length);
                        encoder.rtmpPusher.pushAudio(data);
                    }
                    encoder.audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = encoder.audioEncoder.getOutputFormat();
                    if (encoder.muxer != null) {
                        if (encoder.audioTrackIndex == -1) {
                            encoder.audioTrackIndex = encoder.muxer.addTrack(outputFormat);
                        }
                        if (!encoder.muxerStarted) {
                            if (encoder.videoTrackIndex > -1) {
                                encoder.muxer.start();
                                encoder.muxerStarted = true;
                            }
                        }
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Backs off 20 ms when no encoded output is ready.
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }
}
