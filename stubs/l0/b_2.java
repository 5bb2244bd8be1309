// Stand-in for androidx.concurrent's CallbackToFutureAdapter: a returns a future that the resolver
// (c_2) completes.
package l0;

public final class b_2 {
    public interface c_2 {
        void a(d_2 completer) throws Exception;
    }

    public static final class d_2 extends a0.d_2 {
    }

    public static d_2 a(c_2 resolver) {
        // Unlike androidx, the future itself is the completer.
        d_2 future = new d_2();
        try {
            resolver.a(future);
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
        return future;
    }
}
