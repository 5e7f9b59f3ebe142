/*
 * Checks the length a document would have after each insert or replace, and lets the edit through
 * only if it stays within the limit. An edit that would overflow is refused whole, not cut to fit.
 */
package net.lorrerel.GUI.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a document from growing beyond a maximum number of characters; edits that would exceed it
 * are refused with a beep.
 */
public class DocumentSizeFilter extends DocumentFilter {

    private final int maxCharacters;

    public DocumentSizeFilter(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        if (fb.getDocument().getLength() + text.length() <= maxCharacters)
            super.insertString(fb, offset, text, attr);
        else
            Toolkit.getDefaultToolkit().beep();
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        // A null replacement text counts as zero added characters.
        int added = text == null ? 0 : text.length();
        // The replaced length is subtracted first: with a limit of 10 and 10 characters present,
        // replacing 3 by 3 gives 10 and passes, while any insert fails.
        if (fb.getDocument().getLength() - length + added <= maxCharacters)
            super.replace(fb, offset, length, text, attrs);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
