/*
 * After each completed capture, issues one reset request built from the session's current capture
 * configuration. It reads the configuration and submits the request while holding the session's
 * sessionLock, so code that synchronizes on that lock sees both as one step. Nothing is issued
 * while the session has no configuration.
 */
package app.camera.capture;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import config.CaptureConfig;
import config.SessionConfig;
import logging.Logger;
import workaround.FlashModeReset;

import java.util.Collections;
import java.util.Objects;

@SuppressWarnings({"ConstantConditions", "ALL"})
public final class SessionCaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final CaptureSession session;
    
    public SessionCaptureCallback(CaptureSession session) {
        this.session = session;
    }
    
    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        synchronized(this.session.sessionLock) {
            SessionConfig sessionConfig = this.session.sessionConfig;
            
            if (sessionConfig != null) {
                CaptureConfig captureConfig = sessionConfig.captureConfig;
                
                Logger.debug("CaptureSession", "Submit FLASH_MODE_OFF request");
                
                // A missing flashModeReset throws NullPointerException inside the lock, and no
                // request is issued in that case.
                Objects.requireNonNull(this.session.flashModeReset);
                
                this.session.issueCaptureRequests(Collections.singletonList(FlashModeReset.createResetRequest(captureConfig)));
            }
        }
    }
}
