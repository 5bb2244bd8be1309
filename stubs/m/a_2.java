// Stand-in for CameraX's Camera2ImplConfig: L gives the option of a capture request key.
package m;

import android.hardware.camera2.CaptureRequest;

public final class a_2 {
    public static x.d_2 L(CaptureRequest.Key<?> key) {
        return new x.d_2("camera2.captureRequest.option." + key.getName());
    }
}
