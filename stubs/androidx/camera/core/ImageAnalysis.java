// Stand-in for CameraX's ImageAnalysis (androidx.camera.core.ImageAnalysis): the use case whose
// camera frames go to an analyzer (f_2 hands them over on the analyzer's executor).
package androidx.camera.core;

import x.m0_2;
import x.y0_2;

public final class ImageAnalysis extends q_2 {
    public final Object o = new Object();
    public final f_2 n = new f_2();
    /** The analyzer the app set, null when none. */
    public e_2.a_2 p;
    public final m0_2 config;

    public ImageAnalysis(m0_2 config) {
        this.config = config;
    }

    public static final class Builder {
        /** The options the use case is built from. */
        public final y0_2 a = new y0_2();
    }
}
