package net.lorrerel.GUI.renderers;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.Icon;

import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.common.Instant;

/**
 * This class is the default renderer used for JList and JTable cells. Since this renderer uses a JLabel for display the
 * setValue method must be called directly.
 */
public class DefaultRenderer extends AbstractRenderer {

	// set when an icon was set directly since the last setValue call
	private boolean iconModified;

	@Override
	protected String getDisplayValue(Object value) {
		return toDisplayString(value);
	}

	/**
	 * Configures the render to render the provided value.
	 * 
	 * @param value
	 *            to be rendered.
	 * @param isSelected
	 *            If true the background of the cell will display differently
	 */
	@Override
	public void setValue(Object value, boolean isSelected) {
		setToolTipText(null);
		// An icon set directly since the last call survives exactly one setValue; after that it is
		// cleared.
		if (!iconModified) {
			super.setIcon(null);
		}

		setHorizontalAlignment(LEFT);
		// The flag is reset before the value may set a new icon through super.setIcon, which
		// leaves it unchanged.
		iconModified = false;

		super.setValue(value, isSelected);
		// Icon values replace the text and are centered.
		if (value instanceof Icon) {
			super.setIcon((Icon) value);
			setText("");
			setHorizontalAlignment(CENTER);
		} else if (value instanceof TooltipIcon) {
			super.setIcon(((TooltipIcon) value).getIcon());
			setToolTipText(((TooltipIcon) value).getToolTipText());
			setText("");
			setHorizontalAlignment(CENTER);
		}
	}

	@Override
	public void setIcon(Icon icon) {
		super.setIcon(icon);
		iconModified = true;
	}

	// --------------------------------------------
	// Other Methods
	// --------------------------------------------

	/**
	 * Converts the object to a string for display.
	 * 
	 * @param value
	 *            Value to be displayed; can be <code>null</code> in which an empty string will be returned
	 * @return String representation of the object taking advantage of localized dates.
	 */
	static String toDisplayString(Object value) {
		if (value == null) {
			return "";
		}

		String propertyString = "";

		// Instants are converted to Date so they share the localized date formatting.
		if (value instanceof Instant) {
			value = ((Instant) value).toDate();
		}

		if (value instanceof Date) {
			// A new formatter is made per call, using the default locale with short date and time.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.SHORT);
			propertyString = dateFormat.format((Date) value);
		} else {
			propertyString = value.toString();
		}
		return propertyString;
	}
}
