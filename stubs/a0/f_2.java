// Stand-in for CameraX's Futures: f transforms a future's value with a function on an executor.
package a0;

import java.util.concurrent.Executor;
import java.util.function.Function;

public final class f_2 {
    public static d_2 f(d_2 input, Function<Object, Object> function, Executor executor) {
        d_2 output = new d_2();
        input.a(() -> {
            try {
                output.complete(function.apply(input.get()));
            } catch (Exception e) {
                // A failed input arrives here wrapped in ExecutionException, while CameraX fails
                // the output with the input's own cause.
                output.completeExceptionally(e);
            }
        }, executor);
        return output;
    }
}
