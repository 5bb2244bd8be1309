package info.obberex.icamera.jni;

/**
 * Single shared instance. stop() forwards to the same native library that RtmpPusher uses.
 */
public class RtmpPuller {
    static {
        System.loadLibrary("myrtmp");
    }

    public static final RtmpPuller INSTANCE = new RtmpPuller();

    private native void n_stop();

    public final void stop() {
        n_stop();
    }
}
