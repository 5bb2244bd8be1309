// Stand-in for CameraX's CameraSelector: b picks the front camera, c the back one.
package u;

public final class p_2 {
    public static final p_2 b = new p_2(0);
    public static final p_2 c = new p_2(1);
    public final int lensFacing;

    private p_2(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
