// Stand-in for the camera library's flash-mode workaround: the request that turns the flash off after a capture,
// a copy of a capture config with the flash mode off.
package workaround;

import android.hardware.camera2.CaptureRequest;

import config.CaptureConfig;

import java.util.HashMap;
import java.util.Map;

public final class FlashModeReset {
    public static CaptureConfig createResetRequest(CaptureConfig config) {
        Map<CaptureRequest.Key<?>, Object> options = new HashMap<>(config.options);
        options.put(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        return new CaptureConfig(config.templateType, options);
    }
}
