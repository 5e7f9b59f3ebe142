/*
 * Converts between Boolean values and two configurable display strings for a formatted text field,
 * defaulting to "true" and "false"; text matching neither string falls back to Boolean.valueOf.
 */
package net.lorrerel.GUI.util.formatter;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class BooleanFormatter extends JFormattedTextField.AbstractFormatter {

	private String trueValue;
	private String falseValue;

	public BooleanFormatter() {
		this(Boolean.toString(true), Boolean.toString(false));
	}

	public BooleanFormatter(String trueValue, String falseValue) {
		this.trueValue = trueValue;
		this.falseValue = falseValue;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		Boolean value = null;
		if (text.equals(trueValue)) {
			value = Boolean.TRUE;
		} else if (text.equals(falseValue)) {
			value = Boolean.FALSE;
		} else {
			// With the strings "Yes" and "No", the text "TRUE" gives true here while "maybe" gives
			// false, so unknown text never raises ParseException.
			value = Boolean.valueOf(text);
		}
		return value;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (!(value instanceof Boolean)) {
			throw new IllegalArgumentException("Value must be instance of: "+Boolean.class);
		}
		return ((Boolean) value).booleanValue() ? trueValue : falseValue;
	}

}
