/*
 * Holds one Text field and, on request, selects the first run of non-space characters in it, which
 * in an "amount currency" value is the amount.
 */
package com.selsavio.util.inspector;

import org.eclipse.swt.widgets.Text;

/**
 * Helper for a text field that holds a money value as DBMoney prints it, "amount currency" (for
 * example "5.55 USD"). It lets the user overtype the amount while the currency stays.
 */
public class DBMoneyTextFieldController {
    private final Text text;

    public DBMoneyTextFieldController(Text text) {
        this.text = text;
    }

    /**
     * Selects the amount part of the field: the first word, without surrounding spaces and without
     * the currency after it. For example, in "5.55 USD" the "5.55" is selected. Text without a
     * currency is selected whole; an empty field only gets the caret at its start. A disposed field
     * is left alone.
     */
    public void selectValuePart() {
        if (text == null || text.isDisposed()) {
            return;
        }
        String value = text.getText();
        int start = 0;
        // Skips leading whitespace; e.g. in "  5.55 USD" start stops at 2.
        while (start < value.length() && Character.isWhitespace(value.charAt(start))) {
            start++;
        }
        int end = start;
        // Stops at the next whitespace or at the end of the text; in that example end is 6, so
        // "5.55" is selected. For blank text, start and end meet, which leaves only the caret.
        while (end < value.length() && !Character.isWhitespace(value.charAt(end))) {
            end++;
        }
        text.setSelection(start, end);
    }
}
