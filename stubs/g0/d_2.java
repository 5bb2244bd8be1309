// Stand-in for CameraX's ResolutionStrategy: the bound size and the fallback rule (every size is
// available from the stand-in cameras, so no fallback is needed).
package g0;

import android.util.Size;

public final class d_2 {
    public final int fallbackRule;
    public final Size size;

    public d_2(int fallbackRule, Size size) {
        this.fallbackRule = fallbackRule;
        this.size = size;
    }
}
