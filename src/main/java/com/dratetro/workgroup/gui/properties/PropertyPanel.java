/*
 * Shows the results of a PropertyPanelModel as rows of labels and value components, and keeps
 * those rows in step with the model through a ModelListener that handles list-data events. An
 * editable value becomes either a formatted text field or, for a user property that has a value
 * node, a tree combo box. Every edit is recorded in one ChangeCollector, which maps each result to
 * its new value and notifies PropertyChangeListeners. ApplyPanel's apply action turns the
 * collected changes into a key-to-value map, then writes that map asynchronously onto each target
 * node, while its revert action refreshes a Refreshable. The index arithmetic depends on a fixed
 * child order: each property owns a label followed by its value, the first custom property also
 * owns two separators before its label, and the rows are followed by a single filler or message
 * child.
 */
package com.dratetro.workgroup.gui.properties;

import com.dratetro.workgroup.abplugins.commands.customattributes.CustomAttributeUtilities;
import com.dratetro.workgroup.gui.components.CustomAttributesTreeComboBox;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AbstractNodeActionJob;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.admin.components.WarningPanel;
import net.lorrerel.GUI.components.JScrollablePanel;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.TextFieldChangeListener;
import net.lorrerel.GUI.util.formatter.DefaultFormatterFactory;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.connection.requests.FindModifiableNodeResponse;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

public class PropertyPanel extends JScrollablePanel {
	static final String NOTING_TO_SHOW_LABEL_NAME = "property.panel.nothing.to.show.label";
	/**
	 * LOADING and MULTI_SELECTION are compared by reference in createCustomAttributeCombobox, so a
	 * placeholder is recognised only when the model supplies these exact String instances.
	 */
	protected final static String LOADING = GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title");
	protected final static String MULTI_SELECTION = GuiLocalization.getInstance().getString(
			"net.lorrerel.GUI.PropertieDialog.multipleselection.label");

	public final static Integer APPLY_PANEL_LAYER = JLayeredPane.POPUP_LAYER;

	private PropertyPanelModel model;
	private ModelListener modelListener;
	/**
	 * The panel creates one collector and never replaces it; text-field and combo listeners write
	 * into it, and removeNotify cancels it.
	 */
	private ChangeCollector changeCollector = new ChangeCollector();

	protected ApplyPanel applyPanel;

	/**
	 * Creates a PropertyPanel with an empty model.
	 */
	public PropertyPanel() {
		super();

		setLayout(new GridBagLayout());

		// The panel starts with no model, so setModel treats this model as new: it registers the
		// listener and builds the first children through initModel.
		setModel(new PropertyPanelModel());
		setScrollableUnitIncrement(15);
		setScrollableTracksViewportWidth(true);

		setName("PropertyPanel");
	}

	/**
	 * Causes the panel to display that no properties are to be shown.
	 */
	protected boolean displayNoPropertiesToShow() {
		// Because displayNoPropertiesMsg declines while any row exists, this returns false and
		// leaves the children untouched whenever properties are shown.
		return displayNoPropertiesMsg(GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.properties.PropertyPanel.displayNoPropertiesToShow"), null);
	}

	/**
	 * Causes the panel to display a message that no properties are to be shown.
	 * <p>
	 * Note that this method does nothing (and returns {@code false}) if the panel currently is showing any property.
	 * 
	 * @param msg the message to be displayed.
	 * 
	 * @param icon the icon to be displayed.
	 * 
	 * @return {@code false} if this panel currently is showing any property; otherwise {@code true}.
	 */
	protected boolean displayNoPropertiesMsg(String msg, Icon icon) {
		// Return if the panel is not empty
		if (getPropertyCount() > 0) {
			return false;
		}

		// Remove all
		this.removeAll();

		// Create label
		JLabel label = new JLabel(msg);
		label.setName(NOTING_TO_SHOW_LABEL_NAME);
		label.getAccessibleContext().setAccessibleName(msg);
		label.setIcon(icon);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		// The filler constraints span the remaining rows and columns with weight 1 in both
		// directions, so the centred label takes the whole panel. A lone child still gives
		// getPropertyCount 1 / 2 = 0.
		this.add(label, createFillerConstrains());

		return true;
	}

	/**
	 * Displays that an exception was thrown while retrieving the properties.
	 * 
	 * @param ex the exception thrown.
	 */
	protected void displayException(final Throwable ex) {
		// Remove all
		this.removeAll();

		// The warning takes all remaining cells but fills only horizontally, so weighty 1 centres
		// it vertically at its preferred height.
		GridBagConstraints constrains = new GridBagConstraints();
		constrains.gridwidth = GridBagConstraints.REMAINDER;
		constrains.gridheight = GridBagConstraints.REMAINDER;
		constrains.anchor = GridBagConstraints.CENTER;
		constrains.fill = GridBagConstraints.HORIZONTAL;
		constrains.weightx = 1;
		constrains.weighty = 1;

		// The action captures the throwable, so the button can open the full error dialog while
		// the panel itself shows only the extracted message text.
		Action action = new AbstractAction(GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.viewers.ErrorViewer.ShowErrorDialog.Text")) {
			public void actionPerformed(ActionEvent e) {
				ShowMessageDialogInvoker.handleException(PropertyPanel.this, ex);
			}
		};
		String message = JXDKUtilities.getExceptionMessage(ex);

		WarningPanel warning = new WarningPanel(message, action, null, true);
		this.add(warning, constrains);
	}

	public void setModel(PropertyPanelModel model) {
		// A null model is rejected before any listener is touched. Setting the instance that is
		// already installed does nothing, so the rows are not rebuilt.
		if (model == null) {
			throw new NullPointerException("model");
		}

		if (this.model != model) {
			PropertyPanelModel old = this.model;
			this.model = model;
			modelChanged(old, model);
		}
	}

	public PropertyPanelModel getModel() {
		return model;
	}

	private void modelChanged(PropertyPanelModel oldModel, PropertyPanelModel model) {
		// One listener is created lazily and moved from the old model to the new one, so only the
		// current model can change the children.
		if (modelListener == null) {
			modelListener = new ModelListener();
		}

		if (oldModel != null) {
			oldModel.removeListDataListener(modelListener);
		}

		model.addListDataListener(modelListener);

		initModel(model);
	}

	private void initModel(PropertyPanelModel model) {
		// Always starts from an empty container. An empty model then gets the message, and a
		// non-empty model gets one row per result followed by the filler.
		removeAll();

		if (model.getSize() == 0) {
			// No properties: Add a message.
			displayNoPropertiesToShow();
		} else {
			Iterator itr = model.iterator();
			while (itr.hasNext()) {
				PropertyPanelModel.PropertyResult result = (PropertyPanelModel.PropertyResult) itr.next();
				// Using the current count as the index appends each row at the end. The filler is
				// added only after the loop, so no row lands after it.
				addPropertyAt(getPropertyCount(), result);
			}

			// Add the filler component
			addFiller();
		}

		revalidate();
		repaint();
	}

	private void updatePropertyAt(int index, PropertyPanelModel.PropertyResult result) {
		// If this was the only row, removePropertyAt shows the message, and addPropertyAt then
		// clears that message because the count is 0.
		removePropertyAt(index);
		addPropertyAt(index, result);
	}

	private void addPropertyAt(int index, PropertyPanelModel.PropertyResult result) {
		// Remove all
		if (getPropertyCount() == 0) {
			// With no rows, the only child is a message, warning or leftover filler, so it is
			// cleared before the first row is inserted.
			removeAll();
		}

		String name = result.getName();

		// An index equal to the row count maps to the child just after the last row, which is the
		// filler's position when one exists.
		index = getChildIndex(index);

		Component valueComp = createValueComponent(result);
		valueComp.setName(getName() + ".value." + name);

		// Create the label
		JLabel label = new JLabel(name);
		label.setLabelFor(valueComp);
		label.setName(getName() + ".label." + name);

		// Add Extra separator to separate from build in properties
		if (result.isFirstCustomProperty()) {
			// The first separator fills the label column. The second ends the grid row with
			// REMAINDER and takes the extra width, so together they form a full-width divider, and
			// the index moves past them to the label.
			add(new JSeparator(SwingConstants.HORIZONTAL), createSeparatorConstrains(true), index);
			add(new JSeparator(SwingConstants.HORIZONTAL), createSeparatorConstrains(false), index + 1);
			index = index + 2;
		}

		// The label keeps the default gridwidth of one cell and weightx 0, so labels stay at their
		// preferred width while value components absorb the extra space.
		add(label, createLabelConstrains(), index);
		// The value component is placed right after its label. Since its constraints use
		// REMAINDER, it ends the label's grid row.
		add(valueComp, createValueConstrains(), index + 1);

	}

	private void removePropertyAt(int index) {
		index = getChildIndex(index);

		// The first custom property takes the two separators before its label with it.
		if (getComponent(index) instanceof JSeparator) {
			remove(index);
			remove(index);
		}

		// Each remove shifts the later children down by one, so the same index first removes the
		// label and then its value.
		remove(index);
		remove(index);

		// Leftovers such as the filler do not count as a row. Example: a lone filler gives 1 / 2 =
		// 0, so the message replaces it.
		if (getPropertyCount() == 0) {
			displayNoPropertiesToShow();
		}
	}

	private int getPropertyCount() {
		// Each property owns two children besides the custom-property separators, which are not
		// counted. The single filler or message label does not push the total to the next even number.
		int count = getComponentCount();
		for (Component comp : getComponents()) {
			if (comp instanceof JSeparator) {
				count--;
			}
		}
		// Example: two rows, where the second is the first custom property, plus a filler make 2 +
		// 2 separators + 2 + 1 = 7 children. Subtracting the 2 separators leaves 5, and 5 / 2 = 2.
		return count / 2;
	}

	private int getChildIndex(int index) {
		// Each property owns two child components, a label and its value, and the first custom
		// property also the two separators before its label. Example: property 3 starts at child 6,
		// or at child 8 after a first custom property.
		int childIndex = 0;
		for (int i = 0; i < index; i++) {
			childIndex += (getComponent(childIndex) instanceof JSeparator) ? 4 : 2;
		}
		return childIndex;
	}

	private void addFiller() {
		add(createFiller(), createFillerConstrains());
	}

	/**
	 * Subclasses may supply their own filler. The default empty panel absorbs the extra vertical
	 * space through its weighty of 1, which keeps the rows at the top.
	 */
	protected Component createFiller() {
		return new JPanel();
	}

	@Override
	public void removeNotify() {
		// Discard pending changes when the panel is removed.
		getChangeCollector().cancelChanges();

		// cancelChanges runs first, so collector listeners receive the cancelled event before the
		// panel leaves its hierarchy.
		super.removeNotify();
	}

	private Component createValueComponent(PropertyPanelModel.PropertyResult property) {
		// A user property that is read-only falls back to a text field, and
		// createCustomAttributeCombobox does the same when no value node exists.
		if (property.getPropertyItem() instanceof UserPropertyItem && property.canEdit()) {
			return createCustomAttributeCombobox(property);
		} else {
			return createTextField(property);
		}

	}

	private Component createTextField(final PropertyPanelModel.PropertyResult property) {
		JFormattedTextField.AbstractFormatterFactory factory = DefaultFormatterFactory.getDefaultInstance();
		// A formatter supplied by the result overrides the default factory. The anonymous factory
		// then returns that same formatter instance on every request.
		if (property.getPropertyFormatter() != null) {
			// Temporary formatter for the field.
			factory = new JFormattedTextField.AbstractFormatterFactory() {

				@Override
				public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
					return property.getPropertyFormatter();
				}
			};
		}

		JFormattedTextField field = new JFormattedTextField(factory);
		field.setValue(property.getValue());

		// Editing requires both the result's canEdit and the item's isEditable flags. A read-only
		// field gets no change listener, so it never reaches the collector.
		boolean editable = property.canEdit() && property.getPropertyItem().isEditable();
		field.setEditable(editable);

		if (editable) {
			new TextFieldChangeListener(field) {
				@Override
				public void valueChanged(Object value) {
					// Only a value that is a different instance from the result's current value is
					// recorded; see addChange.
					PropertyPanel.this.changeCollector.addChange(property, value);
				}
			};
		}
		field.setFocusable(true);

		return field;
	}

	private Component createCustomAttributeCombobox(final PropertyPanelModel.PropertyResult property) {

		final UserPropertyItem propertyItem = (UserPropertyItem) property.getPropertyItem();

		// A missing value node means there is no tree to pick from, so the property is edited as
		// text instead.
		boolean isCombo = propertyItem.getValueNode() != null;

		if (isCombo) {
			final CustomAttributesTreeComboBox comboBox = new CustomAttributesTreeComboBox(false);

			// The filter lets the user pick only nodes that have no children. Calling
			// node.children() may throw CommandFailedException.
			comboBox.setSelectionFilter(new NodeFilter() {
				@Override
				public boolean accept(Node node) throws CommandFailedException {
					//we only want to select leaf nodes
					return (node.children().size() == 0);
				}

				/** This filter does not depend on any properties. */
				public Collection<PropertyKey> getKeys() {
					return NO_KEYS_NEEDED;
				}

			});

			Object value = property.getValue();
			// A value that is null, blank, or one of the placeholder instances skips the path
			// lookup and goes to the else branch.
			if (value != null && value.toString().trim().length() > 0 && value != LOADING && value != MULTI_SELECTION) {
				String valuePath = value + "";
				comboBox.setToolTipText(valuePath + "");
				try {
					// The value text is treated as a path under the value node. If a node is
					// found, its display name is shown and it becomes the default. If not, the raw
					// text is shown and the default comes from
					// CustomAttributeUtilities.findDefaultNode.
					Node leafNode = JXDKUtilities.findNode(propertyItem.getValueNode(), valuePath);
					if (leafNode != null) {

						comboBox.setSelectedItem(leafNode.getDisplayName());
					} else {
						comboBox.setSelectedItem(valuePath);
						leafNode = CustomAttributeUtilities.findDefaultNode(propertyItem.getValueNode());
					}

					comboBox.setRootNode(propertyItem.getValueNode(), null);
					comboBox.setDefaultSelectedNode(leafNode);
				} catch (CommandFailedException e) {
					// A failed lookup is logged and then rethrown as an AssertionError. That error
					// propagates out of whichever caller is building the row, such as initModel or
					// a model event.
					Log.write(e);
					throw new AssertionError(e);
				}

			} else {
				Node leafNode;
				comboBox.setSelectedItem(property.getValue());
				leafNode = CustomAttributeUtilities.findDefaultNode(propertyItem.getValueNode());
				comboBox.setRootNode(propertyItem.getValueNode(), null);
				// For the multiple-selection placeholder no default node is set. Every other value
				// gets the node found by findDefaultNode.
				if (property.getValue() != MULTI_SELECTION) {
					comboBox.setDefaultSelectedNode(leafNode);
				}
			}

			// The listener is attached later on the event queue, so item events fired
			// synchronously by the setup calls above never reach the collector.
			SwingTask.invokeLater(new Runnable() {
				@Override
				public void run() {
					comboBox.addItemListener(new ItemListener() {

						public void itemStateChanged(ItemEvent e) {
							// State changes are not filtered by type, so a deselection event also
							// records its item. The map holds one value per result, so the last
							// event fired wins.
							PropertyPanel.this.changeCollector.addChange(property, e.getItem());
						}
					});
				}
			});
			return comboBox;
		} else {
			return createTextField(property);
		}
	}

	/*
	 * GridBagConstraints
	 */

	private GridBagConstraints createSeparatorConstrains(boolean first) {
		GridBagConstraints constrains = new GridBagConstraints();

		// The first separator is padded on the left only. The second is padded on the right, ends
		// the row, and takes the extra width with weightx 1.
		if (first) {
			constrains.fill = GridBagConstraints.HORIZONTAL;
			constrains.insets = new Insets(4, 4, 4, 0);
		} else {
			constrains.fill = GridBagConstraints.HORIZONTAL;
			constrains.insets = new Insets(4, 0, 4, 4);
			constrains.gridwidth = GridBagConstraints.REMAINDER;
			constrains.weightx = 1.0;
		}
		return constrains;
	}

	private GridBagConstraints createLabelConstrains() {
		GridBagConstraints constrains = new GridBagConstraints();
		constrains.fill = GridBagConstraints.HORIZONTAL;
		constrains.insets = new Insets(4, 4, 4, 4);
		return constrains;
	}

	private GridBagConstraints createFillerConstrains() {
		GridBagConstraints constrains = new GridBagConstraints();
		// REMAINDER in both directions and weight 1 on both axes let the filler take all space
		// left below the rows.
		constrains.gridwidth = GridBagConstraints.REMAINDER;
		constrains.gridheight = GridBagConstraints.REMAINDER;
		constrains.anchor = GridBagConstraints.CENTER;
		constrains.fill = GridBagConstraints.BOTH;
		constrains.weightx = 1;
		constrains.weighty = 1;
		return constrains;
	}

	private GridBagConstraints createValueConstrains() {

		GridBagConstraints constrains = new GridBagConstraints();
		constrains.gridwidth = GridBagConstraints.REMAINDER;
		constrains.fill = GridBagConstraints.HORIZONTAL;
		constrains.weightx = 1.0;
		constrains.insets = new Insets(4, 4, 4, 4);
		return constrains;
	}

	/*
	 * ModelListener
	 */

	class ModelListener implements ListDataListener {
		public void contentsChanged(ListDataEvent e) {
			final int index0 = e.getIndex0();
			final int index1 = e.getIndex1();

			// The range is inclusive at both ends, so an event for index0 = index1 = 2 updates
			// exactly one row.
			for (int i = index0; i <= index1; i++) {
				updatePropertyAt(i, getModel().getPropertyResult(i));
			}

			update();
		}

		public void intervalAdded(ListDataEvent e) {
			final int index0 = e.getIndex0();
			final int index1 = e.getIndex1();

			// Rows are inserted in ascending order at their model indices, so each insertion lands
			// where the model now holds that result.
			for (int i = index0; i <= index1; i++) {
				addPropertyAt(i, getModel().getPropertyResult(i));
			}

			update();
		}

		public void intervalRemoved(ListDataEvent e) {
			final int index0 = e.getIndex0();
			final int index1 = e.getIndex1();

			// Remove the property components that was removed
			for (int i = index1; i >= index0; i--) {
				removePropertyAt(i);
			}

			update();
		}

		private void update() {
			revalidate();
			repaint();
		}
	}

	/*
	 * ChangeCollector
	 */

	protected ChangeCollector getChangeCollector() {
		return changeCollector;
	}

	protected static class ChangeCollector {
		// List of nodes to apply changes to.
		private List<Node> nodes;

		/**
		 * One static accessor serves every collector. It is used only to reach requests() for link
		 * and asset-file nodes in applyChanges.
		 */
		private static final NodeAccessor nodeAccessor = new NodeAccessor() {
		};

		public static final String CHANGE_COLLECTOR_CHANGE_DETECTED_PROPERTY = "CHANGE_COLLECTOR_CHANGE_DETECTED_PROPERTY";
		public static final String CHANGE_COLLECTOR_CHANGES_CANCELLED_PROPERTY = "CHANGE_COLLECTOR_CHANGES_CANCELLED_PROPERTY";

		private PropertyChangeSupport changeSupport;
		// Map that will hold all the changes to do on the nodes.
		private Map<PropertyPanelModel.PropertyResult, Object> changes = new HashMap<PropertyPanelModel.PropertyResult, Object>();

		public ChangeCollector() {
			changeSupport = new PropertyChangeSupport(this);
		}

		public boolean hasChanges() {
			return !(changes.isEmpty());
		}

		public void addChange(PropertyPanelModel.PropertyResult property, Object value) {
			// The comparison is by reference: an equal but distinct object is still recorded.
			// PropertyChangeSupport, however, skips the event when the old and new values are
			// non-null and equal, so such a change is stored without notifying listeners.
			if (property.getValue() != value) {
				changes.put(property, value);
				changeSupport.firePropertyChange(CHANGE_COLLECTOR_CHANGE_DETECTED_PROPERTY, property.getValue(), value);
			}
		}

		/**
		 * Remove cached nodes and changes to apply.
		 */
		public void cancelChanges() {
			// Clean up the previous nodes.
			if (nodes != null) {
				nodes.clear();
			}

			// Remove any changes that might have been pushed onto the list.
			changes.clear();
			// The values 0 and 1 differ, which guarantees that PropertyChangeSupport delivers the
			// cancelled event.
			changeSupport.firePropertyChange(CHANGE_COLLECTOR_CHANGES_CANCELLED_PROPERTY, 0, 1);
		}

		public void setNodes(List<Node> nodes) {
			// The list is copied, so later changes to the caller's list do not alter the target
			// nodes. A null argument makes the ArrayList constructor throw NullPointerException.
			this.nodes = new ArrayList<Node>(nodes);
		}

		/**
		 * Get the number of nodes to apply changes to.
		 * 
		 * @return number of nodes. Cannot be negative.
		 */
		public int getNodeCount() {
			if (nodes != null) {
				return nodes.size();
			} else {
				return 0;
			}
		}

		/**
		 * Get the change indexed by the {@link PropertyKey}
		 * 
		 * @return Map with the key being the property used to filter.
		 */
		public Map<PropertyKey, Object> createValueMap() {
			// Each result contributes only the first key of its node attribute. If two results
			// share that key, only one value survives, and which one depends on HashMap iteration
			// order.
			Map<PropertyKey, Object> valueMap;

			// Build the map used when setting properties on nodes.
			valueMap = new HashMap<PropertyKey, Object>();
			for (Map.Entry<PropertyPanelModel.PropertyResult, Object> entry : changes.entrySet()) {
				final PropertyKey key;
				final Object value;

				key = entry.getKey().getPropertyItem().getAttributeInfo().getNodeAttribute().getKeys().iterator()
						.next();
				value = entry.getValue();

				valueMap.put(key, value);
			}

			return valueMap;
		}

		/**
		 * Apply the changes to the node.
		 * 
		 * @param valueMap property change values.
		 * @param node node to apply changes to.
		 * @param responseHandler response handler of the running operation.
		 * @throws CommandFailedException
		 */
		public void applyChanges(Map<PropertyKey, Object> valueMap, Node node, ResponseHandler responseHandler)
				throws CommandFailedException {
			Node modifiableNode = node;
			// Links and asset files are resolved to their modifiable node under the set-properties
			// permission check, and the cast assumes they are DbNodes. The update event still
			// names the original node.
			if (node instanceof LinkNode || node instanceof AbstractAssetFileNode) {
				// We need to make sure the property are set upon the real node.
				FindModifiableNodeResponse response = nodeAccessor.requests((DbNode) node).findModifiableNode()
						.permissionChecker(PermissionChecker.SetPropertiesPermissionChecker).execute();
				modifiableNode = response.modifiableNode();
			}
			modifiableNode.properties().setAll(valueMap);
			NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
		}

		public void addChangeListener(PropertyChangeListener listener) {
			changeSupport.addPropertyChangeListener(listener);
		}

		public void removeChangeListener(PropertyChangeListener listener) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}

	/*
	 * ApplyPanel.
	 */

	protected static class ApplyPanel extends JPanel {

		private final ApplyAction applyAction;
		private final RevertAction revertAction;

		public ApplyPanel(Refreshable refreshableComponent, ChangeCollector changeCollector) {
			super(new GridBagLayout());

			// The panel is created hidden; the revert button and performPostAction hide it again.
			setVisible(false);

			setBorder(BorderFactory.createLineBorder(new Color(220, 160, 55), 3));

			this.applyAction = new ApplyAction(changeCollector);
			JButton applyButton = new JButton(applyAction);
			this.revertAction = new RevertAction(refreshableComponent);
			JButton revertButton = new JButton(revertAction);

			GridBagConstraints gc = new GridBagConstraints();
			gc.fill = GridBagConstraints.BOTH;
			gc.anchor = GridBagConstraints.EAST;
			gc.insets = new Insets(0, 0, 0, 3);
			gc.gridy = 0;

			// Add empty panel to push the buttons to align East.
			gc.weightx = 1.0;
			this.add(new JPanel(), gc);

			gc.weightx = 0;
			this.add(applyButton, gc);
			this.add(revertButton, gc);
		}

		/*
		 * RevertAction.
		 */

		private class RevertAction extends AbstractGUIAction {
			private final Refreshable refreshableComponent;

			public RevertAction(Refreshable refreshableComponent) {
				super(false);
				setEnabled(true);
				setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.RevertButtonText"));

				this.refreshableComponent = refreshableComponent;
			}

			/**
			 * The view is refreshed from its source, but the collector is not touched here, so
			 * recorded changes stay until they are cancelled or replaced.
			 */
			public void actionPerformed(ActionEvent e) {
				refreshableComponent.refreshView();
				ApplyPanel.this.setVisible(false);
			}
		}

		/*
		 * ApplyAction.
		 */

		private class ApplyAction extends AbstractNodeAction {
			private final ChangeCollector changeCollector;

			private NodeFilterEnableChecker nodeFilterEnableChecker;

			public ApplyAction(ChangeCollector changeCollector) {
				this.changeCollector = changeCollector;

				setEnabled(true);
				setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.ApplyButtonText"));
				putValue(SHORT_DESCRIPTION, GuiLocalization.getInstance().getString(
						"net.lorrerel.GUI.UIManager.ApplyButtonText"));
			}

			@Override
			protected ActionEnableChecker createEnableChecker() {
				// Applying is enabled only for DbNode targets. The checker is also kept in a
				// field.
				nodeFilterEnableChecker = new NodeFilterEnableChecker(new ClassNodeFilter(DbNode.class), true);
				return nodeFilterEnableChecker;
			}

			@Override
			protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
				// Each invocation builds a new Executor, which snapshots the changes at that
				// moment.
				return new Executor(event);
			}

			/*
			 * Executor.
			 */

			private class Executor extends AsynchronousExecutor {

				private final Map<PropertyKey, Object> valueMap;
				private final int nodeCount;

				public Executor(ActionEvent event) {
					super(event);
					setTransactionsEnabled(false);

					// Both buttons are disabled first. The value map and node count are then
					// captured once, so edits made while the run is in progress are not applied. A
					// veto of the start event is ignored.
					applyAction.setEnabled(false);
					revertAction.setEnabled(false);

					valueMap = changeCollector.createValueMap();
					nodeCount = changeCollector.getNodeCount();

					try {
						// Fire the event that we are applying changes.
						getResponseHandler().fireOperationEvent(null, "apply", nodeCount);
					} catch (OperationVetoException vetoe) {
					}
				}

				@Override
				protected AbstractNodeActionJob createNodeActionJob(List workingNodes) {
					// A one-shot listener disables both buttons when the run starts and re-enables
					// them when it ends. It then removes itself in finally, so listeners do not
					// pile up across repeated runs.
					AbstractNodeActionJob actionJob = super.createNodeActionJob(workingNodes);

					// Listener enabling the action.
					applyAction.addAsynchronousOperationListener(new AsynchronousOperationListener() {
						@Override
						public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
							SwingTask.invokeLater(new Runnable() {
								public void run() {
									applyAction.setEnabled(false);
									revertAction.setEnabled(false);
								}
							});
						}

						@Override
						public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
							try {
								SwingTask.invokeLater(new Runnable() {
									public void run() {
										applyAction.setEnabled(true);
										revertAction.setEnabled(true);
									}
								});

								// Update the listener controlling the user interface.
								getResponseHandler().fireOperationEvent(null, "apply", false);
							} catch (OperationVetoException ove) {
							} finally {
								applyAction.removeAsynchronousOperationListener(this);
							}
						}
					});

					return actionJob;
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
						OperationVetoException {
					// The false event is sent in finally, so it goes out for each node even when
					// applyChanges throws.
					try {
						// Communicate that we are working on a node.
						responseHandler.fireOperationEvent(node, "apply", true);

						changeCollector.applyChanges(valueMap, node, responseHandler);
					} finally {
						// Communicate that we are finished with the node.
						responseHandler.fireOperationEvent(node, "apply", false);
					}
				}

				@Override
				protected boolean showDialog(Component component, Object preparedValue) throws Exception {
					return true;
				}

				@Override
				protected void performPostAction(List workingNodes, ResponseHandler responseHandler)
						throws CommandFailedException, OperationVetoException {
					// The panel is hidden and its enclosing root pane is revalidated on the event
					// thread. The cast assumes the panel sits inside a JRootPane, and the
					// collected changes are not cleared here.
					SwingTask.invokeLater(new Runnable() {
						public void run() {
							ApplyPanel.this.setVisible(false);
							JRootPane comp = (JRootPane) DialogUtilities.getParentComponent(ApplyPanel.this,
									JRootPane.class);
							comp.revalidate();
							comp.repaint();
							comp.requestFocus();
						}
					});
				}
			}
		}
	}

}
