/*
 * Turns an int into its decimal string; the class cannot be instantiated.
 */
package app.text;

public final class StringFormatter {
    private StringFormatter() {
    }

    public static String format(int value) {
        return String.valueOf(value);
    }
}
