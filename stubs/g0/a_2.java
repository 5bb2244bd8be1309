// Stand-in for CameraX's AspectRatioStrategy: c is the default one (16:9, falling back to any). The
// stand-in cameras give every size, so it never narrows the choice.
package g0;

public final class a_2 {
    public static final a_2 c = new a_2();
}
