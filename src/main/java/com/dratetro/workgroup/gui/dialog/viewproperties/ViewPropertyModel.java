package com.dratetro.workgroup.gui.dialog.viewproperties;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModel;
import com.dratetro.workgroup.gui.properties.AbstractPropertyModel;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.userproperties.UserPropertyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Property model of the columns of a switch pane view, split into system, user and resolution properties.
 */
public class ViewPropertyModel extends AbstractPropertyModel {

	private NodeSwitchPane switchPane;

	private List newUserProperties;
	private List systemItems = Collections.EMPTY_LIST;
	private List userItems = Collections.EMPTY_LIST;
	private List resolutionItems = Collections.EMPTY_LIST;


	/**
	 * Model constructor.
	 * @param switchPane view
	 * @param modelName name of the model
	 */
	public ViewPropertyModel(NodeSwitchPane switchPane, String modelName) {
		super(modelName);
		this.switchPane = switchPane;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateModel(ProjectNode project) throws CommandFailedException {
		List<DefaultPropertyItem<?>> items = new ArrayList<DefaultPropertyItem<?>>();
		systemItems = new ArrayList<Object>();
		userItems = new ArrayList<Object>();
		resolutionItems = new ArrayList<Object>();
		
		// Only attributes whose column is visible in the view become enabled items; hidden view
		// columns are not added here and may still join below as disabled items.
		List<AttributeInfo<?>> attribInfos = this.switchPane.getViewModel().getAttributeInfos();
		for (AttributeInfo<?> info : attribInfos) {
			DefaultPropertyItem<?> item = DefaultPropertyItem.create(info);
			if (info.getColumnInfo().isVisible()) {
				item.setEnabled(true);
				items.add(item);
			}
		}		
		//sort visible and used items:
		sort();
		//add AttributeInfos from layouts which are not used from current view:
		List<AttributeInfo<?>> layoutColumns = PropertyLayoutFactory.getLayoutColumnAttributes(project);
		for (Iterator<AttributeInfo<?>> it = layoutColumns.iterator(); it.hasNext();) {
			AttributeInfo<?> info = it.next();
			DefaultPropertyItem<?> item = DefaultPropertyItem.create(info);
			// The contains check relies on item equality, so a layout column already present from
			// the view is not added a second time.
			if (!items.contains(item) && info.getColumnInfo().isVisible()) {
				item.setEnabled(false);
				items.add(item);
			}
		}

		//add all user properties reported by the UserPropertyModel:
		UserPropertyModel userPropertyModel = new UserPropertyModel(switchPane.getName());
		userPropertyModel.updateModel(project);
		for (Iterator<PropertyItem<?>> it = userPropertyModel.getPropertyItems().iterator(); it.hasNext();) {
			PropertyItem<?> propItem = it.next();
			AttributeInfo<?> info = propItem.getAttributeInfo();
			DefaultPropertyItem item = DefaultPropertyItem.create(info);
			// Same duplicate rule as for layout columns: a user property is added as a disabled
			// item only if no equal item is present yet.
			if (!items.contains(item) && info.getColumnInfo().isVisible()) {
				item.setEnabled(false);
				items.add(item);
				// Created lazily and never cleared, so calling updateModel again keeps appending
				// to the user properties gathered by earlier calls.
				if (newUserProperties == null) {
					newUserProperties = new ArrayList<Object>();
				}
				// remember the user properties not used by the current view:
				newUserProperties.add(propItem);
			}
		}
		// The three group lists below are filled from the full item list, so each includes both
		// enabled and disabled items and one item may land in more than one group.
		setPropertyItems(items);

		// get system item list:
		List systemProperties = AvPropertyModel.getSystemProperties(project);
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			PropertyItem item = (PropertyItem)iter.next();
			if ( systemProperties.contains(item) ) {
				systemItems.add(item);
			}
		}

		// get user item list:
		List userProperties = AvPropertyModel.getUserProperties(project);
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			PropertyItem item = (PropertyItem)iter.next();
			if ( userProperties.contains(item) ) {
				userItems.add(item);
			}
		}

		// get resolution properties item list:
		ResolutionModel resModel = new ResolutionModel();
		resModel.loadModel(project);
		List resProperties = resModel.getModelItems();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			PropertyItem item = (PropertyItem)iter.next();
			if ( resProperties.contains(item) ) {
				resolutionItems.add(item);
			}
		}
	}

		
	/**
	 * @return list of system items (including the non-active default system items)
	 */
	public List getSystemProperties() {
		return Collections.unmodifiableList(systemItems);
	}

	/**
	 * @return list of user items (including the non-active default user items)
	 */
	public List getUserProperties() {
		return Collections.unmodifiableList(userItems);
	}

	/**
	 * @return list of the resolution properties among the model items (including the non-active ones)
	 */
	public List getShownResolutionProperties() {
		return Collections.unmodifiableList(resolutionItems);
	}

	/**
	 * Returns a list with the user properties which were not used by the current view
	 * @return list of user properties
	 */
	public List getNewUserProperties() {
		// Returns the live list, not a copy; callers get the empty shared list until some user
		// property has been recorded.
		return (newUserProperties != null) ? newUserProperties : Collections.EMPTY_LIST;
	}
}
