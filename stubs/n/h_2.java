// Stand-in for CameraX's analyzer wrapper (kind 3): passes each frame on to the app's analyzer.
package n;

import androidx.camera.core.e_2;

public final class h_2 implements e_2.a_2 {
    public final int kind;
    public final e_2.a_2 analyzer;

    public h_2(int kind, e_2.a_2 analyzer) {
        this.kind = kind;
        this.analyzer = analyzer;
    }

    @Override
    public void c(u.r0 image) {
        analyzer.c(image);
    }
}
