package net.lorrerel.GUI.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Represents a <b>fixed length document </b>. Handling of strings longer than
 * the fixed length of the document is configurable: Either they are truncated, that is,
 * only the left amount fitting in the document of the string is added, or they cause
 * {@link #insertString(int, String, javax.swing.text.AttributeSet) insertString}
 * to not add any string at all.
 */
public class FixedLengthDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int maxLength;
    private final boolean truncate;

    /**
     * Creates a new <code>FixedLengthDocument</code>.
     *
     * @param maxLength maximum length of strings inserted in the document. If this is 0 or negative, the maximum
     * length will be set to Integer.MAX_VALUE.
     * @param truncate  whether lengthy strings should be truncated (if it's <code>true</code>) or not inserted at all (if it's <code>false</code>).
     */
    public FixedLengthDocument(int maxLength, boolean truncate) {
        // A non-positive limit means no limit, so later length arithmetic never compares against
        // zero.
        maxLength = (maxLength <= 0) ? Integer.MAX_VALUE : maxLength;
        this.truncate = truncate;
        this.maxLength = maxLength;
    }

    /**
     * Inserts a string of content. The string is truncated or omitted if the
     * document would become longer than the maximum length.
     *
     * @param offset the starting offset >= 0 .
     * @param str    the string to insert; <code>null</code> has no effect.
     * @param attr   the attributes for the inserted content.
     * @throws BadLocationException the given insert position is not a valid
     * @see PlainDocument#insertString
     */
    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }
        //refuse the insert if truncating disabled
        if (!truncate && (long) getLength() + str.length() > getMaxLength()) {
            return;
        }
        // When truncating, only the left part of the inserted string that fits is added, so the
        // existing text is kept. With a limit of 5 and "abc" present,
        // inserting "xyz" at 0 gives "xyabc".
        int available = maxLength - getLength();
        if (str.length() > available) {
            str = str.substring(0, Math.max(0, available));
        }
        super.insertString(offset, str, attr);
        int newLength = getLength();
        if (newLength - maxLength > 0) {
            super.remove(maxLength, newLength - maxLength);

            //Make sure this is enforced.
            assert getLength() <= maxLength : "Text should be shorter than " + maxLength + " but is " + getLength();
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isTruncate() {
        return truncate;
    }
}
