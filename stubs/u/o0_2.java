// Stand-in for CameraX's MeteringPoint: a point of the preview, x and y from 0 to 1.
package u;

import android.util.Rational;

public final class o0_2 {
    public final float x;
    public final float y;
    public final Rational surfaceAspectRatio;

    public o0_2(float x, float y, Rational surfaceAspectRatio) {
        this.x = x;
        this.y = y;
        this.surfaceAspectRatio = surfaceAspectRatio;
    }
}
