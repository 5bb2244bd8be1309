// Stand-in for the futures library's FutureChain: only Transform, the function applied to a future's result, is used.
package futures;

public final class FutureChain {
    public interface Transform {
        Object apply(Object input);
    }
}
