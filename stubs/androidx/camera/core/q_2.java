// Stand-in for CameraX's UseCase (androidx.camera.core.UseCase): the state and the bound resolution
// that a stand-in camera (u.h_2) reads.
package androidx.camera.core;

import android.util.Size;

public abstract class q_2 {
    /** 1 = active (frames wanted), 2 = inactive. */
    public int c = 2;
    /** The camera this use case is bound to and the resolution it got, both null while unbound. */
    public volatile u.h_2 camera;
    public volatile Size resolution;

    /** The attached resolution, null when not bound. */
    public Size b() {
        return resolution;
    }

    /** Tells the bound camera that the state changed. */
    public void q() {
        u.h_2 bound = camera;
        if (bound != null) {
            bound.update();
        }
    }
}
