// Stand-in for the camera library's camera factory type; a_2 makes one from a context and a CameraManager.
package x;

import android.content.Context;

import u.l0_2;

import java.util.Set;

public interface t_2 {
    interface a_2 {
        t_2 a(Context context, Object cameraManager, Set cameraIds) throws l0_2;
    }
}
