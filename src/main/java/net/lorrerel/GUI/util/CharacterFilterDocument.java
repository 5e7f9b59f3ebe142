package net.lorrerel.GUI.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.CharUtils;

/**
 * Accepts or rejects each inserted string as a whole. If any single character fails, nothing is
 * inserted; the string is never partially filtered.
 */
public class CharacterFilterDocument extends PlainDocument {

	private static final char[] NOT_ALLOWED_FILE_CHARS = "\\/:*?\"<>|"
			.toCharArray();
	private static final char[] NUMBER_DOCUMENT_CHARS = new char[] { '1', '2',
			'3', '4', '5', '6', '7', '8', '9', '0' };
	private static final char[] NOT_ALLOWED_USER_CHARS = "\\/|\"'"
			.toCharArray();

	/**
	 * Creates a new CharacterFilterDocument that only accepts strings that
	 * consist only of allowed file characters.
	 * <p>
	 * These characters are not allowed:<br/>
	 * <code>\/:*?"<>|</code>
	 * 
	 * @return a new <code>CharacterFilterDocument</code>
	 */
	public static CharacterFilterDocument getFilenameDocument() {
		return new CharacterFilterDocument(NOT_ALLOWED_FILE_CHARS, false);
	}

	/**
	 * Created a new {@link CharacterFilterDocument} that only allows number
	 * strings.
	 * 
	 * @return
	 */
	public static CharacterFilterDocument getNumberDocument() {
		return new CharacterFilterDocument(NUMBER_DOCUMENT_CHARS, true);
	}

	/**
	 * Creates a new {@link CharacterFilterDocument} that only allows
	 * characters that are allowed for usernames
	 * 
	 * @return
	 */
	public static CharacterFilterDocument getUsernameDocument() {
		return new CharacterFilterDocument(NOT_ALLOWED_USER_CHARS, false);
	}

	protected boolean inputCheckEnabled = true;
	protected boolean allowed = true;
	protected char[] chars = null;
	protected boolean allowNonAscii = true;

	public CharacterFilterDocument(final char[] chars, boolean allowed) {
		this(chars, allowed, true);
	}

	public CharacterFilterDocument(final char[] chars, boolean allowed,
			boolean allowNonAscii) {
		super();
		if (chars == null) {
			throw new NullPointerException("chars");
		}

		this.chars = chars;
		this.allowed = allowed;
		this.allowNonAscii = allowNonAscii;
	}

	public boolean isInputCheckEnabled() {
		return inputCheckEnabled;
	}

	public void setInputCheckEnabled(boolean enabled) {
		this.inputCheckEnabled = enabled;
	}

	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {

		// With checking off, strings are inserted unfiltered.
		if (!isInputCheckEnabled()) {
			super.insertString(offs, str, a);
			return;
		}

		// An empty string skips the loop and keeps this value. Whitelist documents therefore drop
		// it and blacklist documents insert it.
		boolean summary = !allowed;
		final char[] strChars = str.toCharArray();
		for (int i = 0; i < strChars.length; i++) {
			// The verdict is reset for each character. If allowed is true, chars is a whitelist
			// and a character passes only when listed. If false, chars is a blacklist and a
			// character passes unless listed. Example for the number document: with "12a", '1' and
			// '2' match but 'a' does not, so the whole string is dropped.
			summary = !allowed;
			char c0 = strChars[i];

			// The factory methods all pass allowNonAscii true, so this rejection only applies to
			// documents built with the three-argument constructor.
			if (!CharUtils.isAscii(c0) && !allowNonAscii) {
				summary = false;
				break;
			}

			for (int j = 0; j < chars.length; j++) {
				char c = chars[j];
				if (c0 == c) {
					summary = allowed;
					break;

				}
			}

			if (summary == false) {
				break;
			}
		}

		if (summary) {
			super.insertString(offs, str, a);
		}

	}

}
