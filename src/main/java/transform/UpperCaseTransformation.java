/*
 * Displays text through a character-for-character swap: the char at each index of LOWER is drawn
 * as the char at the same index of UPPER. For example, "abc1" is shown as "ABC1".
 */
package transform;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows ASCII letters upper-case; the text itself keeps the case it was typed in.
 */
public class UpperCaseTransformation extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
