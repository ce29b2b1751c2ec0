/*
 * A null-tolerant emptiness check; a string of spaces such as " " counts as non-empty.
 */
package util;

/**
 * String checks for the file logger.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /**
     * True when the text is null or has no characters.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
