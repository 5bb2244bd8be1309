// Stand-in for CameraX's CameraX instance: the device's cameras, a front (lens facing 0) and a back
// one (1), ready as soon as it is made.
package u;

import android.content.Context;

public final class t_2 {
    private final h_2[] cameras = {new h_2(0), new h_2(1)};

    /**
     * The context is ignored here, unlike CameraX, which initializes asynchronously.
     */
    public t_2(Context context) {
    }

    /** The camera the selector picks. */
    public h_2 a(p_2 selector) {
        return cameras[selector.lensFacing];
    }
}
