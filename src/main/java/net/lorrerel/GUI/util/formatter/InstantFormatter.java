/*
 * Formats and parses Instant values by converting them to and from Date and delegating to the
 * DateFormat held by DateFormatter.
 */
package net.lorrerel.GUI.util.formatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import net.lorrerel.common.Instant;

public class InstantFormatter extends DateFormatter {

	public InstantFormatter() {
		super();
	}

	public InstantFormatter(DateFormat format) {
		super(format);
	}

	public Object stringToValue(String text) throws ParseException {
		Date date = (Date) super.stringToValue(text);
		return Instant.valueOf(date);
	}

	public String valueToString(Object value) throws ParseException {
		// A plain Date that is not an Instant is rejected here, as is null.
		if (!(value instanceof Instant)) {
			throw new IllegalArgumentException("value must be instance of: "+Instant.class);
		}
		Date date = ((Instant)value).toDate();
		return super.valueToString(date);
	}

}
