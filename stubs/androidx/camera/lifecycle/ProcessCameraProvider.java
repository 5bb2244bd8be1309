// Stand-in for CameraX's ProcessCameraProvider: binds use cases to the stand-in cameras (u.h_2) for a
// lifecycle owner.
package androidx.camera.lifecycle;

import androidx.camera.core.q_2;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    public static final ProcessCameraProvider f = new ProcessCameraProvider();
    public final Object a_5 = new Object();
    /** The CameraX initialisation future, made once per process. */
    public l0.b_2.d_2 b;
    /** The initialised CameraX, set when that future completes. */
    public volatile u.t_2 cameraX;
    private final List<u.h_2> bound = new ArrayList<>();

    /** Binds the use cases to the selected camera, which runs while the owner is started. */
    public u.h_2 bindToLifecycle(LifecycleOwner owner, u.p_2 selector, q_2... useCases) {
        // This stub has no main-thread check, while CameraX's bindToLifecycle throws when called
        // off the main thread.
        u.h_2 camera = cameraX.a(selector);
        camera.bind(owner, useCases);
        synchronized (bound) {
            bound.add(camera);
        }
        return camera;
    }

    public void unbindAll() {
        synchronized (bound) {
            for (u.h_2 camera : bound) {
                camera.unbindAll();
            }
            bound.clear();
        }
    }
}
