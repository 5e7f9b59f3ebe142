/*
 * Renders numeric values as file-size text in bold through StringUtilities.appendOptimalFileSize;
 * null, non-numbers and negative numbers show an empty string. One buffer and one FieldPosition
 * per instance are reset and reused on every call.
 */
package net.lorrerel.GUI.renderers;

import java.awt.Font;
import java.text.FieldPosition;

import net.lorrerel.common.StringUtilities;

public class FileSizeRenderer extends AbstractRenderer {
	
	// buffer and field position reused for every value
	private StringBuffer buffer;
	private FieldPosition pos;
	
	/**
	 * Constructor.
	 */
	public FileSizeRenderer() {
		super();
		Font f = getFont();
		this.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		buffer = new StringBuffer();
		pos = new FieldPosition(0);
	}
	
	@Override
	protected String getDisplayValue(Object value) {
		String result;
		
		if ((value != null) && (value instanceof Number)) {
			// longValue drops any fraction, so 1023.9 is formatted as 1023.
			long bytes = ((Number) value).longValue();
			if (bytes > -1) {
				// Clears the text and the field span from the previous value before appending.
				buffer.setLength(0);
				pos.setBeginIndex(0);
				pos.setEndIndex(0);
				StringUtilities.appendOptimalFileSize(buffer, bytes, pos);
				result = buffer.toString();
			} else {
				result = "";
			}
		} else {
			result = "";
		}
		
		return result;
	}
}
