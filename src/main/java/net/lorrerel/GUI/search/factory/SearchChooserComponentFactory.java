package net.lorrerel.GUI.search.factory;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchConditionChooserComponent;
import net.lorrerel.GUI.search.model.GroupOperator;

/**
 * Builds chooser components that pick arguments from an ArgumentListModel, optionally allowing
 * free text input.
 */
public class SearchChooserComponentFactory extends AbstractSearchComponentFactory {
	private List /*String*/ properties;
	private GroupOperator groupOperator;
	private ArgumentListModel model;
	private boolean userProvidedArgumentAllowed = false;
	private SearchConditionChooserComponent.ModePolicy policy;

	/**
	 * A single property is wrapped as a one-element list combined with AND.
	 */
	public SearchChooserComponentFactory(String propertyName, ArgumentListModel model) {
		this(Collections.singletonList(propertyName), GroupOperator.AND, model);
	}

	/**
	 * Properties, group operator and model must all be non-null.
	 */
	public SearchChooserComponentFactory(List /*String*/ properties, GroupOperator groupOperator, ArgumentListModel model) {
		checkIfNotNull(properties, "properties");
		checkIfNotNull(groupOperator, "groupOperator");
		checkIfNotNull(model, "model");

		this.properties = properties;
		this.groupOperator = groupOperator;
		this.model = model;
	}

	/**
	 * Unlike the other factories, this one also passes on the default operator when it is set. The
	 * mode policy is always applied, even when it is null.
	 */
	public SearchComponent createComponent(String identifier, String displayName) {
		SearchConditionChooserComponent component = new SearchConditionChooserComponent(groupOperator, properties, model, identifier);
		component.setShowOperatorBox(getShowOperatorBox());
		component.setDisplayName(displayName);
		component.setUserProvidedArgumentAllowed(isUserProvidedArgumentAllowed());
		if (getSupportedOperators() != null) {
			component.setSupportedOperators(getSupportedOperators());
		}
		if (getDefaultOperator() != null) {
			component.setDefaultOperator(getDefaultOperator());
		}
		if (getDefaultArgument() != null) {
			component.setDefaultArgument(getDefaultArgument());
		}
		component.setModePolicy(policy);
		return component;
	}

	/**
	 * Returns true if it is enabled for the user to write his own
	 * entries to the component he is searching in. If false,
	 * it is only allowed to select an argument from the drop
	 * down combo box.
	 *
	 * This is default false.
	 *
	 * @return true if a text field is shown when searching (in addition
	 * to the drop down combo box), false otherwise.
	 */
	public boolean isUserProvidedArgumentAllowed() {
		return userProvidedArgumentAllowed;
	}

	/**
	 * If set to true (this is default false), a text field
	 * is displayed in addition to the drop down combo box.
	 * This makes it possible for the user to write his
	 * own entry that is not available in the drop down
	 * combo box.
	 *
	 * @param userProvidedArgumentAllowed true if it shall be possible
	 * to write arbitrary entries in a text field when searching,
	 * false if arguments can only be selected from the drop down
	 * combo box.
	 */
	public void setUserProvidedArgumentAllowed(boolean userProvidedArgumentAllowed) {
		this.userProvidedArgumentAllowed = userProvidedArgumentAllowed;
	}

	/**
	 * A null policy is allowed and is handed to components as is.
	 */
	public void setModePolicy(SearchConditionChooserComponent.ModePolicy policy) {
		if (this.policy != policy) {
			this.policy = policy;
		}
	}

	public SearchConditionChooserComponent.ModePolicy getModePolicy() {
		return policy;
	}

	public ArgumentListModel getModel() {
		return model;
	}
}
