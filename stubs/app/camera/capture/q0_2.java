// Stand-in for the camera library's camera2 camera factory: the cameras of the CameraManager it is given that
// are among the asked ids (all of them when none are asked); r_2 when the cameras can't be listed.
package app.camera.capture;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import u.r_2;
import x.t_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class q0_2 implements t_2 {
    public final List<String> availableCameraIds = new ArrayList<>();

    public q0_2(Context context, Object cameraManager, Set<?> cameraIds) throws r_2 {
        try {
            for (String id : ((CameraManager) cameraManager).getCameraIdList()) {
                if (cameraIds == null || cameraIds.contains(id)) availableCameraIds.add(id);
            }
        } catch (CameraAccessException e) {
            throw new r_2(e);
        }
    }
}
