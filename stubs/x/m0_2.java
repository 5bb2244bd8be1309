// Stand-in for CameraX's ImageAnalysisConfig: H is the backpressure strategy option.
package x;

public final class m0_2 implements p0 {
    public static final d_2 H = new d_2("camerax.core.imageAnalysis.backpressureStrategy");
    private final y0_2 bundle;

    public m0_2(y0_2 bundle) {
        this.bundle = bundle;
    }

    @Override
    public Object a(d_2 option) {
        return bundle.a(option);
    }
}
