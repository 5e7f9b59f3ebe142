/*
 * Creates plain date-time search components for one property, sharing an optional argument list
 * model, and restricts the default argument to Date values.
 */
package net.lorrerel.GUI.search.factory;

import java.io.Serializable;
import java.util.Date;

import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionDateTimeComponent;

public class SearchDateTimeComponentFactory extends AbstractSearchComponentFactory {
	private String propertyName;
	private ArgumentListModel model;

	public SearchDateTimeComponentFactory(String propertyName, ArgumentListModel model) {
		checkIfNotNull(propertyName, "propertyName");
		this.propertyName = propertyName;
		this.model = model;
	}

	public SearchComponent createComponent(String identifier, String displayName) {
		return new SearchConditionDateTimeComponent(propertyName, identifier, model);
	}

	public void setDefaultTime(Date time) {
		setDefaultArgument(time);
	}

	public void setDefaultArgument(Serializable argument) {
		// Null fails this instanceof test too, so it gives an IllegalArgumentException rather than
		// the base class's NullPointerException.
		if (!(argument instanceof Date)) {
			throw new IllegalArgumentException("argument must be a java.util.Date object");
		}
		super.setDefaultArgument(argument);
	}
}
