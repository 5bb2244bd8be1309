// Stand-in for CameraX's ImageOutputConfig: s is the resolution selector option, K checks a config.
package x;

public interface p0 {
    d_2 s = new d_2("camerax.core.imageOutput.resolutionSelector");

    Object a(d_2 option);

    /** The stand-in camera takes its size from the resolution selector, so one must be set. */
    static void K(p0 config) {
        if (!(config.a(s) instanceof g0.c_2)) {
            throw new IllegalArgumentException("No resolution selector in the config");
        }
    }
}
