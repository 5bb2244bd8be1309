// Stand-in for a camera library use case: only D, its default configuration (of type e_2), is read.
package androidx.camera.core;

public final class h_2 {
    public static final e_2 D = new e_2();

    public static final class e_2 {
    }
}
