// Stand-in for the camera library's exception for cameras that can't be reached.
package u;

public final class r_2 extends Exception {
    public r_2(Throwable cause) {
        super(cause);
    }
}
