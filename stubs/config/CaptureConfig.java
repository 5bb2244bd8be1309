// Stand-in for the camera library's CaptureConfig: the template and the request options of a capture.
package config;

import android.hardware.camera2.CaptureRequest;

import java.util.Map;

public final class CaptureConfig {
    public final int templateType;
    public final Map<CaptureRequest.Key<?>, Object> options;

    public CaptureConfig(int templateType, Map<CaptureRequest.Key<?>, Object> options) {
        this.templateType = templateType;
        this.options = options;
    }
}
