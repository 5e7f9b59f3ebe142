package net.lorrerel.GUI.util.formatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

/**
 * <p>String representation of {@link Date} object formatted by {@link DateFormat} using the current locale.</p>
 *
 * @see     DateFormat
 */
public class DateFormatter extends JFormattedTextField.AbstractFormatter {
	
	/**
	 * DateFormat is not thread-safe; one instance is shared by every call on this formatter.
	 */
	private DateFormat format;
	
	/**
	 * <p>Default DateFormatter: DateFormat.getDateTimeInstance()</p>
	 */
	public DateFormatter() {
		this(SimpleDateFormat.getDateTimeInstance());
	}
	
	/**
	 * Rejects null up front so parse and format never fail later with a null format.
	 */
	public DateFormatter(DateFormat format) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		this.format = format;
	}
	
	public DateFormat getDateFormat() {
		return format;
	}
	
	/**
	 * @see #valueToString
	 */
	public Object stringToValue(String text) throws ParseException {
		// Text that DateFormat cannot parse throws ParseException, which lets the text field keep
		// its last valid value.
		return getDateFormat().parse(text);
	}
	
	/**
	 * Transforms the specified value to a String. Use the configured DateFormat to do this.
	 * @param value the Date object
	 * @return the String representation
	 * @throws IllegalArgumentException if <code>value</code> is not an instance of {@link Date}
	 * @see #stringToValue
	 */
	public String valueToString(Object value) throws ParseException {
		// Null and non-Date values throw IllegalArgumentException rather than ParseException.
		if (!(value instanceof Date)) {
			throw new IllegalArgumentException("value must be instance of: "+Date.class);
		}
		return getDateFormat().format((Date)value);
	}
	
}
