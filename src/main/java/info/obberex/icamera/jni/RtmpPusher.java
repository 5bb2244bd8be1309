package info.obberex.icamera.jni;

import android.text.TextUtils;

public class RtmpPusher {
    static {
        System.loadLibrary("myrtmp");
    }

    public static String streamUrl = "";
    public boolean videoStarted = false;

    private native void n_init(String url);

    private native void n_pushAudioData(byte[] data, int size, long timestamp);

    private native void n_pushSPSPPS(byte[] sps, int spsSize, byte[] pps, int ppsSize, long timestamp);

    private native void n_pushVideoData(byte[] data, int size, boolean isKeyFrame, long timestamp);

    private native void n_stop();

    public final void start(String addr) {
        // A null or empty address is ignored, and native init is skipped.
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        n_init(addr);
    }

    public final void stop() {
        n_stop();
        // streamUrl is cleared only after the native stop returns.
        streamUrl = "";
    }

    public final void pushAudio(byte[] data) {
        // Audio is dropped until the first video frame has been pushed.
        if (videoStarted) {
            n_pushAudioData(data, data.length, 0);
        }
    }

    public final void pushSpsPps(byte[] sps, byte[] pps) {
        // SPS and PPS are always sent with timestamp 0.
        n_pushSPSPPS(sps, sps.length, pps, pps.length, 0);
    }

    public final void pushVideo(byte[] data, boolean isKeyFrame, long timestamp) {
        n_pushVideoData(data, data.length, isKeyFrame, timestamp);
        if (!videoStarted) {
            videoStarted = true;
        }
    }
}
