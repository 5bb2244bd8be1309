/*
 * Sets up and tears down the encoders of one capture session. The constructor sizes the H.264
 * encoder and its YUV buffers from the latest camera frame and starts it, and it starts the audio
 * path only when the microphone is on. setPushState opens or closes the push when the state moves
 * into or out of 101. stopEncoding shuts everything down in order: push, microphone thread, muxer,
 * then both codecs.
 */
package info.obberex.icamera.services;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import app.net.CameraState;
import info.obberex.icamera.jni.RtmpPusher;
import info.obberex.icamera.ui.home.SettingsActivity;
import util.ErrorLogger;

import java.io.File;
import java.io.IOException;

/**
 * One recording or push session: the H.264 encoder that CameraAiService feeds with frames, the AAC
 * encoder that AudioEncodeRunnable feeds from the microphone (only when the microphone was on at
 * the start), the MP4 muxer they share and the RtmpPusher of a live push.
 */
public final class MediaEncoder {
    private static final int SAMPLE_RATE = 44100;

    public final int width;
    public final int height;
    /**
     * lumaBuffer holds one byte per pixel and chromaBuffer half that, the interleaved colour plane
     * of semi-planar YUV 4:2:0. At 1280x720 they are 921600 and 460800 bytes.
     */
    public final byte[] lumaBuffer;
    public final byte[] chromaBuffer;
    public final MediaFormat videoFormat;
    public final MediaCodec videoEncoder;
    public final MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
    public final MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    public long videoTimeUs = 0;

    public MediaCodec audioEncoder;
    public volatile AudioRecord audioRecord;
    public byte[] pcmBuffer;
    public int pcmBytesPerSecond;
    public long audioTimeUs = 0;
    private Thread audioThread;

    public volatile MediaMuxer muxer;
    public File outputFile;
    public volatile boolean muxerStarted = false;
    public volatile int videoTrackIndex = -1;
    public volatile int audioTrackIndex = -1;

    // 101 为推流中
    public volatile int pushState = -1;
    public volatile RtmpPusher rtmpPusher;

    public static int getFrameRate() {
        return 25;
    }

    /** Sized from the camera's latest frame, which the encoder input must match. */
    public MediaEncoder() {
        // A null latest frame makes this constructor throw, so a frame must have arrived first.
        Bitmap frame = CameraAiService.latestFrame;
        width = frame.getWidth();
        height = frame.getHeight();
        lumaBuffer = new byte[width * height];
        chromaBuffer = new byte[width * height / 2];
        videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // The bit rate is three bits per pixel each second, so 1280x720 gives 2764800 bit/s.
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, getFrameRate());
        // With 25 frames per second and a one-second key frame interval, a key frame is requested
        // about every 25 frames.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoEncoder.start();
            if (CameraState.INSTANCE.micEnabled) {
                startAudio();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // 单声道16位PCM，每次读取0.1秒
    private void startAudio() throws IOException {
        // Two bytes per 16-bit mono sample give 88200 bytes per second. A tenth of that is the
        // 8820-byte read buffer, which also caps each encoder input.
        pcmBytesPerSecond = SAMPLE_RATE * 2;
        pcmBuffer = new byte[pcmBytesPerSecond / 10];
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, pcmBuffer.length);
        audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, pcmBuffer.length * 2));
        audioRecord.startRecording();
        audioThread = new Thread(new AudioEncodeRunnable(this), "AudioEncode");
        audioThread.start();
    }

    /** 101 starts the push to SettingsActivity.getStreamUrl(); leaving 101 stops it. */
    public void setPushState(int state) {
        boolean was = pushState == 101;
        // A new pusher is made only when the state moves into 101, so setting 101 twice keeps the
        // same push.
        if (state == 101 && !was) {
            RtmpPusher pusher = new RtmpPusher();
            RtmpPusher.streamUrl = SettingsActivity.getStreamUrl();
            pusher.start(RtmpPusher.streamUrl);
            rtmpPusher = pusher;
        }
        pushState = state;
        // The old pusher is stopped only after pushState leaves 101; rtmpPusher still refers to it
        // afterwards.
        if (state != 101 && was) {
            rtmpPusher.stop();
        }
    }

    /** Finishes the MP4 file, if one is open, so the next clip starts a new muxer. */
    public void stopMuxer() {
        MediaMuxer current = muxer;
        // The field is cleared before stopping, so a later read never returns the muxer that is
        // being closed.
        muxer = null;
        if (current != null) {
            try {
                // stop is called only if the muxer was started, and a failure there is logged so
                // that release still runs.
                if (muxerStarted) {
                    current.stop();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            current.release();
        }
        muxerStarted = false;
        videoTrackIndex = -1;
        audioTrackIndex = -1;
        outputFile = null;
    }

    /** Ends the push, the microphone, the file and both encoders. */
    public void stopEncoding() {
        setPushState(-1);
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            try {
                // With audioRecord already null, the recorder is stopped and released only after
                // the audio thread ends or one second passes.
                audioThread.join(1000);
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }
            record.stop();
            record.release();
        }
        stopMuxer();
        // audioEncoder is null when the microphone was off at the start, and it is then skipped;
        // each codec is released even if its stop fails.
        for (MediaCodec codec : new MediaCodec[] {videoEncoder, audioEncoder}) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                codec.release();
            }
        }
    }
}
