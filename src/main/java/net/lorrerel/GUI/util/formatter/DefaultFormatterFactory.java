/*
 * Chooses a Swing formatter for a formatted text field by the runtime class of the field's value,
 * from a class-to-formatter map preloaded with list, boolean, date, Instant and string formatters.
 * Lookup tries the exact class, then any registered supertype; a null value uses the null
 * formatter. Whenever that yields nothing or the shared DefaultFormatter, a fresh clone is
 * returned instead, so each field gets its own copy.
 */
package net.lorrerel.GUI.util.formatter;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

import net.lorrerel.common.Instant;

public class DefaultFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {

	/**
	 * Copied for every field that gets no specific formatter, so changes to its settings affect the
	 * copies made afterwards.
	 */
	private static final JFormattedTextField.AbstractFormatter DEFAULT_FORMATTER = new DefaultFormatter();

	private JFormattedTextField.AbstractFormatter nullFormatter;

	private static DefaultFormatterFactory INSTANCE;

	private Hashtable map;

	static {
		DefaultFormatter formatter = ((DefaultFormatter) DEFAULT_FORMATTER);
		// Runs once before any clone is made, so every copy starts in insert mode rather than
		// overwrite mode.
		formatter.setOverwriteMode(false);

	}

	public DefaultFormatterFactory() {
		map = new Hashtable();

		addFormatter(List.class, new ListFormatter());
		addFormatter(Boolean.class, new BooleanFormatter());
		addFormatter(Date.class, new DateFormatter());
		addFormatter(Instant.class, new InstantFormatter());

		// strings use the standard formatter
		addFormatter(String.class, DEFAULT_FORMATTER);
	}

	public static synchronized DefaultFormatterFactory getDefaultInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DefaultFormatterFactory();
		}
		return INSTANCE;
	}

	public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField source) {
		JFormattedTextField.AbstractFormatter formatter = null;
		if (source != null) {
			Object obj = source.getValue();
			if (obj != null) {
				Class clazz = obj.getClass();
				// An ArrayList value has no exact entry, so the supertype scan matches List.class
				// and returns the ListFormatter.
				formatter = getFormatter(clazz);
			} else {
				formatter = this.nullFormatter;
			}
		}
		// Covers a null source, a null value with no null formatter set, an unregistered class
		// such as Integer, and the String entry.
		if (formatter == null || formatter == DEFAULT_FORMATTER) {
			formatter = copyDefaultFormatter();
		}
		return formatter;
	}

	private static JFormattedTextField.AbstractFormatter copyDefaultFormatter() {
		try {
			return (JFormattedTextField.AbstractFormatter) ((DefaultFormatter) DEFAULT_FORMATTER).clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void addFormatter(Class clazz, JFormattedTextField.AbstractFormatter formatter) {
		// A later registration for the same class replaces the earlier one; Hashtable rejects null
		// keys and values.
		map.put(clazz, formatter);
	}

	public JFormattedTextField.AbstractFormatter removeFormatter(Class clazz) {
		return (JFormattedTextField.AbstractFormatter) map.remove(clazz);
	}

	public JFormattedTextField.AbstractFormatter getFormatter(Class clazz) {
		JFormattedTextField.AbstractFormatter formatter = (JFormattedTextField.AbstractFormatter) map.get(clazz);

		if (formatter == null) {
			// fall back to a formatter registered for a supertype
			for (Enumeration en = map.keys(); en.hasMoreElements();) {
				Class keyClazz = (Class) en.nextElement();
				if (keyClazz.isAssignableFrom(clazz)) {
					return (JFormattedTextField.AbstractFormatter) map.get(keyClazz);
				}
			}
		}
		return formatter;
	}

	public void setNullFormatter(JFormattedTextField.AbstractFormatter formatter) {
		this.nullFormatter = formatter;
	}

	public JFormattedTextField.AbstractFormatter getNullFormatter() {
		return this.nullFormatter;
	}

	public static class ListFormatter extends JFormattedTextField.AbstractFormatter {

		public ListFormatter() {
			super();
		}

		public Object stringToValue(String text) throws ParseException {
			// Lists are display-only: turning edited text back into a value fails with
			// AssertionError.
			throw new AssertionError("Not supported");
		}

		public String valueToString(Object value) throws ParseException {
			String newValue;

			if (value instanceof List) {
				List list = (List) value;
				StringBuffer sb = new StringBuffer();

				for (Iterator itr = list.iterator(); itr.hasNext();) {
					// Each element must be a String or a ClassCastException ends formatting; ["a",
					// "b"] gives "a, b" and an empty list gives an empty string.
					String ele = (String) itr.next();
					sb.append(ele);
					if (itr.hasNext()) {
						sb.append(", ");
					}
				}
				newValue = sb.toString();
			} else {
				newValue = "";
			}
			return newValue;
		}
	}

}
