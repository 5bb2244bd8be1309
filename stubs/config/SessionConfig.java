// Stand-in for the camera library's SessionConfig: the capture config a session repeats.
package config;

public final class SessionConfig {
    public final CaptureConfig captureConfig;

    public SessionConfig(CaptureConfig captureConfig) {
        this.captureConfig = captureConfig;
    }
}
