// Stand-in for the camera library's exception for a camera setup that failed.
package u;

public final class l0_2 extends Exception {
    public l0_2(Throwable cause) {
        super(cause);
    }
}
