package net.lorrerel.GUI.search.factory;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.DefaultPropertyListProxy;
import net.lorrerel.GUI.search.PropertyListProxy;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionComponent;
import net.lorrerel.GUI.search.model.GroupOperator;

/**
 * Builds SearchConditionComponent instances over a fixed property list joined by a group operator.
 */
public class DefaultSearchComponentFactory extends AbstractSearchComponentFactory {
	private PropertyListProxy properties;
	private GroupOperator groupOperator;
	private boolean ignore = false;

	/**
	 * A single property is wrapped as a one-element list combined with AND.
	 */
	public DefaultSearchComponentFactory(String propertyName) {
		this(Collections.singletonList(propertyName), GroupOperator.AND);
	}

	public DefaultSearchComponentFactory(List properties, GroupOperator groupOperator) {
		this(new DefaultPropertyListProxy(properties), groupOperator);
	}

	/**
	 * Both arguments must be non-null; the checks run before any field is assigned.
	 */
	public DefaultSearchComponentFactory(PropertyListProxy properties, GroupOperator groupOperator) {
		checkIfNotNull(properties, "properties");
		checkIfNotNull(groupOperator, "groupOperator");

		this.properties = properties;
		this.groupOperator = groupOperator;
	}

	/**
	 * Sets whether nothing or an empty string in the value text field
	 * will result in no search constraint in the search query.
	 *
	 * @param ignore true to ignore empty strings, false otherwise
	 */
	public void setIgnoreIfValueEmptyString(boolean ignore) {
		this.ignore = ignore;
	}

	/**
	 * Gets whether nothing or an empty string in the value text field
	 * will result in no search constraint in the search query.
	 *
	 * @return true to ignore empty strings, false otherwise
	 */
	public boolean getIgnoreIfValueEmptyString() {
		return ignore;
	}

	/**
	 * Shared settings are copied before returning. Operators and default argument are applied only
	 * when set, so an unset value leaves the component's own default in place. The default
	 * operator is never passed on by this factory.
	 */
	public SearchComponent createComponent(String identifier, String displayName) {
		SearchConditionComponent component = new SearchConditionComponent(groupOperator, properties, identifier);
		component.setShowOperatorBox(getShowOperatorBox());
		component.setIgnoreIfValueEmptyString(ignore);
		component.setDisplayName(displayName);
		if (getSupportedOperators() != null) {
			component.setSupportedOperators(getSupportedOperators());
		}
		if (getDefaultArgument() != null) {
			component.setDefaultArgument(getDefaultArgument());
		}
		return component;
	}
}
