// Stand-in for Guava's ListenableFuture as CameraX uses it: a future whose listeners run on their
// executors once it is done.
package a0;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class d_2 extends CompletableFuture<Object> {
    public void a(Runnable listener, Executor executor) {
        whenComplete((value, error) -> executor.execute(listener));
    }
}
