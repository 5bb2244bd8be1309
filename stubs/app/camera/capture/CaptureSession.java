// Stand-in for the camera library's camera2 capture session: its session config, guarded by its lock, and the
// capture requests issued to it, queued until the camera takes them.
package app.camera.capture;

import config.CaptureConfig;
import config.SessionConfig;
import workaround.FlashModeReset;

import java.util.ArrayList;
import java.util.List;

public final class CaptureSession {
    public final Object sessionLock = new Object();
    public final FlashModeReset flashModeReset;
    public final List<CaptureConfig> pendingRequests = new ArrayList<>();
    public SessionConfig sessionConfig;

    public CaptureSession(FlashModeReset flashModeReset) {
        this.flashModeReset = flashModeReset;
    }

    public void issueCaptureRequests(List<CaptureConfig> requests) {
        synchronized (sessionLock) {
            pendingRequests.addAll(requests);
        }
    }
}
