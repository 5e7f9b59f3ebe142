package net.lorrerel.GUI.util.formatter;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

import net.lorrerel.common.StringUtilities;

/**
 * Shows byte counts in a readable size unit; text is passed through unchanged when parsed.
 */
public class FileSizeFormatter extends JFormattedTextField.AbstractFormatter {
	/**
	 * @see #valueToString
	 */
	public Object stringToValue(String text) throws ParseException {
		return text;
	}

	/**
	 * Transforms the specified value to sth. readable. Only Long or String values are supported.
	 * 
	 * @param value
	 *            Long or String
	 * @return the formatted string
	 */
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		if (value instanceof String) {
			try {
				// Numeric strings are formatted as sizes; non-numeric strings such as "n/a" are
				// shown as they are.
				value = new Long(Long.parseLong((String) value));
			} catch (NumberFormatException ex) {
				return (String) value;
			}
		}
		if (value instanceof Long) {
			long bytes = ((Long) value).longValue();
			// Negative counts are shown as the raw number, e.g. -1 displays as "-1".
			if (bytes > -1) {
				return StringUtilities.convertToOptimalFileSize(bytes);
			} else {
				return value.toString();
			}
		}
		// Any type other than null, String or Long is rejected, including Integer.
		throw new ParseException("Cannot format value: " + value, 0);
	}

}
