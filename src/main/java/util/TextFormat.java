/*
 * Joins two strings with +, so a null operand becomes the text "null".
 */
package util;

public final class TextFormat {
    public static String concat(String a, String b) {
        return a + b;
    }
}
