package com.dratetro.workgroup.gui.properties;

import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

/** An abstract property model */
public abstract class AbstractPropertyModel {
	
	/**
	 * One shared comparator; subclasses can replace it by overriding getComparator.
	 */
	private static final Comparator<? super PropertyItem<?>> ITEM_COMPARATOR = new ItemComparator();
	/**
	 * Starts as an immutable empty list, so sort and getPropertyItems work before setPropertyItems
	 * is called.
	 */
	private List<PropertyItem<?>> items = Collections.emptyList();
	private List<String> enabledProperties;
	private String modelName;

	public AbstractPropertyModel(String modelName) {
		this.modelName = modelName;
	}
	
	/**
	 * Updates the enabled properties from the identifiers of the enabled items.
	 * @return a list with the enabled properties
	 */
	protected List<String> updatedEnabledProperties() {
		// Replaces any list given to setEnabledProperties with a fresh list of the identifiers of
		// the currently enabled items.
		enabledProperties = new ArrayList<String>();
		for (Iterator<PropertyItem<?>> i = items.iterator(); i.hasNext();) {
			PropertyItem<?> item = i.next();
			if (item.isEnabled()) {
				enabledProperties.add(item.getAttributeInfo().getIdentifier());
			}

		}
		return enabledProperties;
	}

	/**
	 * @param enabledProperties
	 *            sets the enabled properties used for the model.
	 */
	protected void setEnabledProperties(List<String> enabledProperties) {
		this.enabledProperties = enabledProperties;
	}

	/**
	 * @return a list with the enabled properties, or an empty list if none are set.
	 */
	protected List<String> getEnabledProperties() {
		return enabledProperties == null ? Collections.<String>emptyList() : enabledProperties;
	}
	
	/**
	 * Updates the property model with the specified current node.
	 * 
	 * @param node
	 *            - the current node
	 * @throws CommandFailedException
	 */
	protected abstract void updateModel(ProjectNode node) throws CommandFailedException;
	
	/**
	 * @return Returns the list of attribute items.
	 */
	public List<PropertyItem<?>> getPropertyItems() {
		// Returns the live list, not a copy; changes made through it change the model and its sort
		// order.
		return items;
	}

	/**
	 * @return Returns an unmodifiable list of enabled attribute items.
	 */
	public List<PropertyItem<?>> getEnabledPropertyItems() {
		return getEnabledPropertyItems(items);
	}

	/**
	 * @param allItems
	 *            - A list of attribute items
	 * @return an unmodifiable list of enabled attribute items.
	 */
	public static List<PropertyItem<?>> getEnabledPropertyItems(List<PropertyItem<?>> allItems) {
		List<PropertyItem<?>> enableItems = new ArrayList<PropertyItem<?>>();
		for (Iterator<PropertyItem<?>> i = allItems.iterator(); i.hasNext();) {
			PropertyItem<?> item = i.next();
			if (item.isEnabled()) {
				enableItems.add(item);
			}
		}
		return Collections.unmodifiableList(enableItems);
	}

	/**
	 * @return an unmodifiable list of disabled attribute items.
	 */
	public List<PropertyItem<?>> getDisabledPropertyItems() {
		List<PropertyItem<?>> disableItems = new ArrayList<PropertyItem<?>>();
		for (Iterator<PropertyItem<?>> i = items.iterator(); i.hasNext();) {
			PropertyItem<?> item = i.next();
			if (!item.isEnabled()) {
				disableItems.add(item);
			}
		}
		return Collections.unmodifiableList(disableItems);
	}

	/**
	 * @param items
	 *            - a list that contains attribute items used as the model
	 */
	protected void setPropertyItems(List<? extends PropertyItem<?>> items) {
		// Copies the list, so later changes to the caller's list do not reach the model and sort
		// never touches it.
		this.items = new ArrayList<PropertyItem<?>>(items);
	}

	/**
	 * The name of the concrete property model implementation.
	 * 
	 * @return the name of the property model
	 */
	public final String getModelName() {
		return modelName;
	}
	
	/**
	 * Sorts all PropertyItems in this model using the {@link #getComparator()}
	 */
	public void sort(){
		Collections.sort(items, getComparator());
	}
	
	public Comparator<? super PropertyItem<?>> getComparator(){
		return ITEM_COMPARATOR;
	}

	/**
	 * Order: the name column first, then the other properties, then user properties, with ties
	 * broken by display name ignoring case.
	 */
	private static final class ItemComparator implements Comparator<PropertyItem<?>> {
		@Override
		public int compare(PropertyItem<?> o1, PropertyItem<?> o2) {
			if (o1.getAttributeInfo().getIdentifier()
					.equals(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME)) {
				// Only the sign of the result counts; MIN_VALUE places o1 first. If both items are
				// the name column, o1 still counts as smaller in both directions, so the ordering
				// is not symmetric for that pair.
				return Integer.MIN_VALUE;
			} else if (o2.getAttributeInfo().getIdentifier()
					.equals(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME)){
				return Integer.MAX_VALUE;
			} else {
				// Only one of the two being a user property decides the order here; when both or
				// neither are user properties, the display names decide.
				if (o1 instanceof UserPropertyItem && !(o2 instanceof UserPropertyItem)) {
					// user properties are placed after the other properties
					return Integer.MAX_VALUE-1;
				} else if (!(o1 instanceof UserPropertyItem) && o2 instanceof UserPropertyItem) {
					// user properties are placed after the other properties
					return Integer.MIN_VALUE+1;
				}
			}
			//if not rules are applied use simple order based on label
			return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
		}
	}
}
