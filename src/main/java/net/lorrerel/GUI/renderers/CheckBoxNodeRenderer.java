/*
 * Shows a Node's display name beside the check box that CheckBoxRenderer supplies, and shows a
 * localized error message as the label when reading the name fails with a CommandFailedException.
 */
package net.lorrerel.GUI.renderers;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;

/**
 * A custom renderer which extracts and displays <code>Node</code> display names and provides support for a state value.
 * 
 * 
 */
public class CheckBoxNodeRenderer extends CheckBoxRenderer {

	public CheckBoxNodeRenderer() {
		super();
	}

	protected String getDisplayValue(Object value) {
		if (value instanceof Node) {
			String result;

			try {
				Node node = (Node) value;
				result = DisplayNameAttribute.getInstance().get(node);
			} catch (CommandFailedException e) {
				String message = GuiLocalization
						.getInstance()
						.formatMessage(
								"net.lorrerel.GUI.renderers.CheckBoxNodeRenderer.getDisplayValue.errorMessage",
								new Object[] { e.getLocalizedMessage() });
				result = message;
			}

			return result;
		}
		// Values that are not a Node use DefaultRenderer's conversion, so null becomes an empty
		// string and dates are formatted.
		return super.getDisplayValue(value);
	}
}
