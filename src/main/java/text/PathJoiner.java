/*
 * Concatenates its arguments in order with no separator, so join("a", "b") gives "ab".
 */
package text;

public final class PathJoiner {
    public static String join(String... parts) {
        return String.join("", parts);
    }
}
