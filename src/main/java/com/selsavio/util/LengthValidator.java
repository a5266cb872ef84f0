/*
 * Checks text length for a JFace input dialog: it returns an error message when the text is too
 * short or too long, and null when the text is accepted.
 */
package com.selsavio.util;

import org.eclipse.jface.dialogs.IInputValidator;

public class LengthValidator implements IInputValidator {

    private final int minLength;

    private final int maxLength;

    public LengthValidator(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Both bounds are inclusive: with 3 and 5, "abc" and "abcde" pass and "ab" fails.
     */
    public String isValid(String newText) {
        int len = newText.length();
        if (len < minLength) {
            return "Must be at least " + minLength + " characters.";
        }
        if (len > maxLength) {
            return "Must be at most " + maxLength + " characters.";
        }
        return null;
    }
}
