// Stand-in for CameraX's ResolutionSelector.
package g0;

public final class c_2 {
    public final a_2 aspectRatio;
    public final d_2 strategy;
    public final b_2 filter;
    public final int mode;

    public c_2(a_2 aspectRatio, d_2 strategy, b_2 filter, int mode) {
        this.aspectRatio = aspectRatio;
        this.strategy = strategy;
        this.filter = filter;
        this.mode = mode;
    }
}
