/*
 * Builds search condition components that compare one or more properties numerically, combining
 * them with a group operator. Each created component gets the shared operator-box flag, the
 * numeric search type and the display name. It receives the supported operators and default
 * argument only when those were set on the factory.
 */
package net.lorrerel.GUI.search.factory;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionComponent;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;

public class SearchNumericComponentFactory extends AbstractSearchComponentFactory {
	private List /*String*/ properties;
	private GroupOperator groupOperator;

	public SearchNumericComponentFactory(String propertyName) {
		// A single property is wrapped in a one-element list and given AND as the group operator.
		this(Collections.singletonList(propertyName), GroupOperator.AND);
	}

	public SearchNumericComponentFactory(List /*String*/ properties, GroupOperator groupOperator) {
		checkIfNotNull(properties, "properties");
		checkIfNotNull(groupOperator, "groupOperator");

		this.properties = properties;
		this.groupOperator = groupOperator;
	}

	public SearchComponent createComponent(String identifier, String displayName) {
		SearchConditionComponent component = new SearchConditionComponent(groupOperator, properties, identifier);
		component.setShowOperatorBox(getShowOperatorBox());
		component.setSearchType(PropertySearchType.NUMERIC);
		component.setDisplayName(displayName);
		// Skipped while unset, so the component keeps whatever operators it starts with.
		if (getSupportedOperators() != null) {
			component.setSupportedOperators(getSupportedOperators());
		}
		if (getDefaultArgument() != null) {
			component.setDefaultArgument(getDefaultArgument());
		}
		return component;
	}
}
