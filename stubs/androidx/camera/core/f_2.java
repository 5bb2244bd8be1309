// Stand-in for CameraX's ImageAnalysisAbstractAnalyzer: hands each camera frame to the analyzer on
// the analyzer's executor.
package androidx.camera.core;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class f_2 {
    public final Object t = new Object();
    public e_2.a_2 c;
    public Executor i;
    private int generation;

    /** Detaches: frames already given to the executor but not yet analyzed are closed unseen. */
    public void d() {
        synchronized (t) {
            generation++;
        }
    }

    /** Hands the frame to the analyzer, or closes it when no analyzer is set. */
    public void deliver(final u.r0 frame) {
        final e_2.a_2 analyzer;
        final Executor executor;
        final int current;
        synchronized (t) {
            analyzer = c;
            executor = i;
            current = generation;
        }
        if (analyzer == null || executor == null) {
            frame.close();
            return;
        }
        try {
            executor.execute(() -> {
                boolean detached;
                synchronized (t) {
                    detached = current != generation;
                }
                if (detached) {
                    frame.close();
                } else {
                    analyzer.c(frame);
                }
            });
        } catch (RejectedExecutionException e) {
            // the executor was shut down after the analyzer was detached
            frame.close();
        }
    }
}
