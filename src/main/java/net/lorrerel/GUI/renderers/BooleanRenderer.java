package net.lorrerel.GUI.renderers;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * This renderer will replace true and false with custom strings if available.
 * 
 */
public class BooleanRenderer extends DefaultRenderer {

	private Object trueValue;
	private Object falseValue;

	/**
	 * Constructor.
	 * 
	 * @param trueValue
	 *            Object to display if true
	 * @param falseValue
	 *            Object to display if false
	 */
	public BooleanRenderer(Object trueValue, Object falseValue) {
		super();
		// Null display values fall back to the Boolean itself, which shows as "true" or "false".
		if (trueValue == null) {
			trueValue = Boolean.TRUE;
		}
		if (falseValue == null) {
			falseValue = Boolean.FALSE;
		}
		this.trueValue = trueValue;
		this.falseValue = falseValue;
		// The bold font keeps the family and size of the List font the base class installs; read
		// from the defaults, as off the event thread that install is still pending.
		Font f = UIManager.getFont("List.font");
		setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
	}

	/**
	 * Returns the value to be displayed.
	 * 
	 * @param value
	 *            Object to display
	 * @return A string to display
	 */
	@Override
	protected String getDisplayValue(Object value) {
		String result;

		if (value != null) {
			// Only Boolean or null values are accepted; any other type throws instead of being
			// shown.
			if (value instanceof Boolean) {
				result = ((Boolean) value) ? trueValue.toString() : falseValue
						.toString();
			} else {
				throw new IllegalArgumentException("value not Boolean");
			}
		} else {
			result = "";
		}
		return result;
	}
}
