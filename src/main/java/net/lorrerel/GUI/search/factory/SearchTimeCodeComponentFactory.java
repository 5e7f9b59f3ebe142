/*
 * Creates time-code search components for one property, applying the factory's operator settings
 * and a default time code given as a string. The default is stored unparsed and is only parsed
 * when a component is created. A malformed string therefore surfaces at creation time as a logged
 * error, a dialog and an AssertionError. The property name is not null-checked.
 */
package net.lorrerel.GUI.search.factory;

import java.io.Serializable;
import java.text.ParseException;

import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionTimeCodeComponent;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.common.Log;

import org.jetbrains.annotations.NonNls;

public class SearchTimeCodeComponentFactory extends AbstractSearchComponentFactory {
	private String propertyName;

	public SearchTimeCodeComponentFactory(@NonNls String propertyName) {
		this.propertyName = propertyName;
	}

	public SearchComponent createComponent(@NonNls String identifier, String displayName) {
		SearchConditionTimeCodeComponent component = new SearchConditionTimeCodeComponent(propertyName, identifier);
		component.setShowOperatorBox(getShowOperatorBox());
		component.setDisplayName(displayName);
		if (getSupportedOperators() != null) {
			component.setSupportedOperators(getSupportedOperators());
		}
		try {
			if (getDefaultArgument() != null) {
				// The cast holds because setDefaultArgument accepts only String values.
				component.setTimeCodeString((String) getDefaultArgument());
			}
		} catch (ParseException ex) {
			Log.write(ex);
			ShowMessageDialogInvoker.handleException(ex);
			throw new AssertionError("Invalid default argument");
		}
		return component;
	}

	public void setDefaultTimeCode(@NonNls String timeCode) {
		setDefaultArgument(timeCode);
	}

	public void setDefaultArgument(@NonNls Serializable argument) {
		// Null also fails this test, so a missing time code gives an IllegalArgumentException.
		if (!(argument instanceof String)) {
			throw new IllegalArgumentException("argument must be a java.lang.String object");
		}
		super.setDefaultArgument(argument);
	}
}
