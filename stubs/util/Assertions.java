// Stand-in for the media library's Assertions: argument checks.
package util;

public final class Assertions {
    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }
}
