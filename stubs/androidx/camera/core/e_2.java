// Stand-in for CameraX's ImageAnalysis.Analyzer: a_2 is the interface frames are handed to.
package androidx.camera.core;

public interface e_2 {
    interface a_2 {
        /** Analyzes one frame; the analyzer closes it when done. */
        void c(u.r0 image);
    }
}
