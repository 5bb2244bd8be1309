// Stand-in for CameraX's CameraXExecutors: B() is the direct executor (runs on the calling thread).
package a;

import java.util.concurrent.Executor;

public final class b_2 {
    public static Executor B() {
        return Runnable::run;
    }
}
