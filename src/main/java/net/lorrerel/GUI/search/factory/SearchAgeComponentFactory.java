/*
 * Creates date-time search components fixed to age mode for one property, sharing an optional
 * argument list model. Each component is an anonymous subclass whose getMode returns AGE. Default
 * arguments are restricted to Date values.
 */
package net.lorrerel.GUI.search.factory;

import java.io.Serializable;
import java.util.Date;

import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionDateTimeComponent;

public class SearchAgeComponentFactory extends AbstractSearchComponentFactory {
	private String propertyName;
	private ArgumentListModel model;

	public SearchAgeComponentFactory(String propertyName, ArgumentListModel model) {
		checkIfNotNull(propertyName, "propertyName");
		this.propertyName = propertyName;
		this.model = model;
	}

	public SearchComponent createComponent(String identifier, String displayName) {
		return new SearchConditionDateTimeComponent(propertyName, identifier, model) {
			protected SearchConditionDateTimeComponent.Mode getMode() {
				return SearchConditionDateTimeComponent.Mode.AGE;
			}
		};
	}

	public void setDefaultTime(Date time) {
		setDefaultArgument(time);
	}

	public void setDefaultArgument(Serializable argument) {
		// A null or non-Date argument fails this instanceof test and throws
		// IllegalArgumentException before the superclass null check is reached.
		if (!(argument instanceof Date)) {
			throw new IllegalArgumentException("argument must be a java.util.Date object");
		}
		super.setDefaultArgument(argument);
	}
}
