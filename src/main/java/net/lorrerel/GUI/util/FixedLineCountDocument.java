/*
 * Keeps a plain text document to at most maxLines lines by dropping whole lines from the start
 * after each insert or replace, so the newest text stays. A limit of -1 turns the trimming off.
 * Both edit paths run the same trim step after the superclass edit, so the line count it reads
 * already includes the new text.
 */
package net.lorrerel.GUI.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Represents a <b>fixed line count document</b>.
 */
public class FixedLineCountDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private final int maxLines;

    public FixedLineCountDocument(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
        if (text == null) {
            return;
        }
        super.insertString(offset, text, attr);
        if (maxLines != -1) {
            //too many lines. remove fragments
            int lineCount = getLineCount();
            if (lineCount > maxLines) {
                int diff = lineCount - maxLines;
                int fragmentEnd = getDefaultRootElement().getElement(diff - 1).getEndOffset();
                super.remove(0, fragmentEnd);
            }
        }
    }

    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // A null text returns before the superclass call, so the range given by offset and length
        // is not removed either.
        if (text == null) {
            return;
        }
        super.replace(offset, length, text, attrs);
        if (maxLines != -1) {
            //too many lines. remove fragments
            int lineCount = getLineCount();
            if (lineCount > maxLines) {
                int diff = lineCount - maxLines;
                int fragmentEnd = getDefaultRootElement().getElement(diff - 1).getEndOffset();
                super.remove(0, fragmentEnd);
            }
        }
    }

    /**
     * Each child of the root element is one line, so an empty document counts as one line.
     */
    public int getLineCount() {
        return getDefaultRootElement().getElementCount();
    }

    public int getMaxLines() {
        return maxLines;
    }
}
