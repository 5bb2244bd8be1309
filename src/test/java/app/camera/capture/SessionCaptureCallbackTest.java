/*
 * Checks when a completed capture makes the session queue a follow-up request. Nothing is queued
 * until the session has a sessionConfig. After that, the queued request copies the config's
 * template and options but sets FLASH_MODE to OFF.
 */
package app.camera.capture;

import static org.junit.Assert.*;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import config.CaptureConfig;
import config.SessionConfig;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import workaround.FlashModeReset;

@RunWith(RobolectricTestRunner.class)
public class SessionCaptureCallbackTest {
  @Test
  public void completedCaptureIssuesOneFlashOffRequestWhenTheSessionHasAConfig() {
    CaptureSession session = new CaptureSession(new FlashModeReset());
    SessionCaptureCallback callback = new SessionCaptureCallback(session);
    // Null arguments are fine on this path, and with no sessionConfig nothing is queued.
    callback.onCaptureCompleted(null, null, null);
    assertTrue(session.pendingRequests.isEmpty());

    Map<CaptureRequest.Key<?>, Object> options = new HashMap<>();
    options.put(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
    // JPEG quality is a second option, added to show that options other than flash mode are
    // carried over unchanged.
    options.put(CaptureRequest.JPEG_QUALITY, (byte) 90);
    session.sessionConfig = new SessionConfig(new CaptureConfig(CameraDevice.TEMPLATE_PREVIEW, options));
    callback.onCaptureCompleted(null, null, null);
    // Exactly one request is queued for the completed capture.
    assertEquals(1, session.pendingRequests.size());
    CaptureConfig request = session.pendingRequests.get(0);
    assertEquals(CameraDevice.TEMPLATE_PREVIEW, request.templateType);
    assertEquals(CaptureRequest.FLASH_MODE_OFF, request.options.get(CaptureRequest.FLASH_MODE));
    assertEquals((byte) 90, request.options.get(CaptureRequest.JPEG_QUALITY));
  }
}
