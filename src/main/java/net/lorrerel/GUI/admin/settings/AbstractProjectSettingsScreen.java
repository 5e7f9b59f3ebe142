/*
 * Builds an admin settings screen with a node tree on the left and a scrollable panel of settings
 * rows on the right, filled from a model that each subclass supplies through createModel.
 * Selecting a tree node calls updateView, whose background worker loads the model (logging in to a
 * disconnected project first) and runs an optional checkup-key query; then, on the Swing thread,
 * the screen stores the node as workingNode and rebuilds the panel. Each editing control writes
 * user changes straight back into its SettingsPropertyItem through listeners. Apply saves the
 * model for workingNode in another worker, reloads the view and shows a success message.
 */
package net.lorrerel.GUI.admin.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.ComponentSizeHandler;
import net.lorrerel.GUI.admin.util.ComponentUtilities;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.tree.FilterSelectionModel;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DocumentSizeFilter;
import net.lorrerel.GUI.util.SelectTextFocusListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * This class is the common super class of all project based settings screens. It
 * handles most of the things a settings screen have to do.
 */
public abstract class AbstractProjectSettingsScreen extends AbstractAdminScreen {

	/*---------------------------------------------------------
	* CONSTANTS
	*---------------------------------------------------------*/
	protected final Insets GROUPING_INSETS = new Insets(1, 2, 1, 1);
	/**
	 * Used for every label, control and action button cell in createItem, while GROUPING_INSETS
	 * spaces the top line and the group boxes.
	 */
	protected final Insets COMPONENT_INSETS = new Insets(2, 3, 1, 1);

	/**
	 * Built in initComponents; a selection change here is what triggers updateView.
	 */
	private NodeTree projectTree;

	/**
	 * Collects the labels of top-level items (those without a depending item) while the panel is
	 * built, then applies a common preferred size to them.
	 */
	private ComponentSizeHandler sizeHandler = new ComponentSizeHandler();

	/**
	 * Its viewport view is replaced with a freshly built property panel on every updateComponents
	 * call.
	 */
	private JScrollPane tableScrollPane;

	/**
	 * Written only on the Swing thread, by the updateView worker or its invokeLater reset; null
	 * means the placeholder label is shown and Apply is disabled.
	 */
	private Node workingNode = null;

	/**
	 * Runs during this class's field initialization, before any subclass field initializer or
	 * constructor body, so a createModel override cannot rely on subclass instance fields.
	 */
	private final AbstractSettingsPropertyModel model = createModel();

	private JButton applyButton;

	private JPanel buttonHelperPanel;

	/**
	 * Component names let the Apply button and the property panel be looked up by name.
	 */
	static final String APPLY_BUTTON_NAME = "AbstractPRojectSettingsScreen.ApplyButton";

	static final String PROPERTY_PANEL_NAME = "PropertyPanelContent";

	/**
	 * initComponents is called from here, so an override of it also runs before the subclass's own
	 * fields are initialized.
	 */
	public AbstractProjectSettingsScreen() {
		setBorder(BorderFactory.createEmptyBorder(STANDARD_COMPONENT_INSET.top, STANDARD_COMPONENT_INSET.left,
				STANDARD_COMPONENT_INSET.bottom, STANDARD_COMPONENT_INSET.right));

		initComponents();
	}

	/**
	 * The same instance is used for building rows, loading in updateView and saving in
	 * saveChanges.
	 */
	protected final AbstractSettingsPropertyModel getModel() {
		return model;
	}

	protected abstract AbstractSettingsPropertyModel createModel();

	/**
	 * Builds the whole layout once; the right-hand content is later swapped by updateComponents,
	 * but the tree, split pane and button row stay.
	 */
	protected void initComponents() {
		this.setLayout(new SpringLayout());

		// A node must be a server, project or folder and not a system folder or system file;
		// Filters.and then also requires the default tree view filter to accept it.
		final ClassNodeFilter nodeFilter = new ClassNodeFilter();
		nodeFilter.accept(ServerNode.class);
		nodeFilter.accept(ProjectNode.class);
		nodeFilter.accept(FolderNode.class);

		nodeFilter.reject(SystemFolderNode.class);
		nodeFilter.reject(SystemFileNode.class);

		final NodeFilter filter = Filters.and(nodeFilter, DefaultViewNodeFilter.getDefaultTreeInstance());

		final NodeTreeModel nodeTreeModel = new NodeTreeModel(getAdministrationModel().getServerNode(), filter);
		this.projectTree = new NodeTree(nodeTreeModel);
		this.projectTree.setEditable(false);
		this.projectTree.addTreeSelectionListener(new ServerTreeSelectionListener());
		this.projectTree.setPopupBuilder(null);
		// Selection goes through a filter built for DbNode classes, so it is that filter rather
		// than the tree content that decides which nodes can be selected.
		this.projectTree.setSelectionModel(new FilterSelectionModel(new ClassNodeFilter(DbNode.class)));
		ComponentUtilities.handleSingleDatabaseTreeEntry(this.projectTree);
		final JScrollPane nodeTreeScrollPane = new JScrollPane(this.projectTree);

		// workingNode is still null here, so the first content is the centred "no folder selected"
		// label.
		final Component propertyPanel = createPropertyPanel();
		this.tableScrollPane = new JScrollPane(propertyPanel);
		// One scroll-arrow step moves 20 pixels instead of the default small increment.
		this.tableScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		this.tableScrollPane.setName("MainPane");

		final Box rightPane = Box.createVerticalBox();
		// Must come after the scroll pane is created, because the default createMainPanel returns
		// that scroll pane; subclasses may override it to wrap the pane.
		rightPane.add(createMainPanel());
		
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, nodeTreeScrollPane, rightPane);
		// The divider starts 220 pixels from the left; the zero preferred size keeps the tree and
		// settings content from dictating the screen's preferred size.
		splitPane.setDividerLocation(220);
		splitPane.setPreferredSize(new Dimension(0, 0));

		this.add(splitPane);

		// A one-row, one-column compact grid with no padding makes the split pane fill this panel
		// under SpringLayout.
		SpringUtilities.makeCompactGrid(this, 1, 1, 0, // initX
				0, // initY
				0, // xPad
				0); // yPad

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 4));
		// With one row set, GridLayout adds columns as buttons are added, keeping all buttons in
		// this helper the same size with 4-pixel gaps.
		this.buttonHelperPanel = new JPanel(new GridLayout(1,2,4,4));	
		this.applyButton = new JButton(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.EditorSettingsMenuItem.ApplyButton"));
		this.applyButton.setName(APPLY_BUTTON_NAME);
		applyButton.setToolTipText(AdminLocalization.getInstance().getString(
		"com.dratetro.workgroup.gui.admin.settings.EditorSettingsMenuItem.ApplyButton.Tooltip"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads workingNode at click time, so Apply always targets the node currently
				// shown, not the one present when the listener was made.
				applyActionPerformed(workingNode);
			}
		});
		buttonHelperPanel.add(this.applyButton);
		buttonPanel.add(buttonHelperPanel);
		// The filler can grow up to 32767 pixels wide, taking the spare horizontal space in the
		// button row.
		buttonPanel.add(new Box.Filler(new Dimension(0, 0), new Dimension(32767, 0), new Dimension(0, 0)));
		rightPane.add(buttonPanel);
		// Caps the row at its preferred size so the vertical Box does not stretch it when the
		// window grows.
		buttonPanel.setMaximumSize(buttonPanel.getPreferredSize());
	}
	
	/**
	 * Removes and re-adds Apply so it stays last: with [Apply], addButton(X) gives [X, Apply], and
	 * a later addButton(Y) gives [X, Y, Apply].
	 */
	protected void addButton(JButton button) {
		this.buttonHelperPanel.remove(this.applyButton);
		this.buttonHelperPanel.add(button);
		this.buttonHelperPanel.add(applyButton);
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		// The root pane is only reachable once the screen is in a displayed hierarchy, which is
		// why the default button is set here and not in the constructor; Enter then triggers
		// Apply.
		getRootPane().setDefaultButton(this.applyButton);
	}
	
	/**
	 * Adds a bold heading that spans both label and control columns, using the screen's own font
	 * as the base.
	 */
	protected void createTopLine(JPanel panel, String text) {
		final GridBagConstraints currentGC = new GridBagConstraints();
		currentGC.gridx = 0;
		currentGC.weightx = 1.0;
		currentGC.gridwidth = 2;
		currentGC.insets = GROUPING_INSETS;
		currentGC.fill = GridBagConstraints.BOTH;

		final JLabel label = new AntiAliasLabel(text);
		label.setFont(getFont().deriveFont(Font.BOLD));
		panel.add(label, currentGC);
	}

	protected final NodeTree getProjectTree() {
		return this.projectTree;
	}

	/**
	 * Creates the panel with the properties.
	 * 
	 * @return the panel with the properties.
	 */
	protected Component createMainPanel() {
		return this.tableScrollPane;
	}

	/**
	 * Rebuilds the panel from the current workingNode, so callers must set workingNode first. A
	 * non-null state together with a non-null node tells the tree model the node's wrapper
	 * changed, so the tree refreshes that node; the updateView worker passes the loaded node as
	 * both arguments.
	 */
	protected void updateComponents(final Node node, final Object state) {
		final JPanel propertyPanel = createPropertyPanel();
		this.tableScrollPane.setViewportView(propertyPanel);
		this.tableScrollPane.revalidate();
		this.tableScrollPane.repaint();

		if (state != null && node != null) {
			((NodeTreeModel) getProjectTree().getModel()).nodeChanged(((NodeTreeModel) getProjectTree().getModel())
					.getWrapper(node));
		}

		// Apply stays enabled only when a node is shown; the disconnected-project reset passes
		// null and so disables it during login.
		this.applyButton.setEnabled(node != null);
	}

	/**
	 * With no working node, shows only a centred hint label; otherwise builds the heading, every
	 * model item and a bottom filler in a fresh GridBag panel.
	 */
	private JPanel createPropertyPanel() {
		JPanel contentPanel;
		if (this.workingNode == null) {
			contentPanel = new JPanel(new GridBagLayout());
			final GridBagConstraints currentGC = new GridBagConstraints();
			currentGC.weightx = 1.0;
			currentGC.weighty = 1.0;
			currentGC.anchor = GridBagConstraints.CENTER;
			contentPanel.add(new JLabel(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.settings.AbstractProjectSettingsScreen.createPropertyPanel.label.noFolderSelected")),
					currentGC);
		}
		else {
			contentPanel = new JPanel(new GridBagLayout());
			
			createTopLine(contentPanel, ScreenUtils.getTopLineLabelString(this.model));
			create(contentPanel, this.model.getPropertyGroupItems());
			addFillPanel(contentPanel);

			// Called after create, so every label registered during this build takes part in the
			// common size.
			this.sizeHandler.applyMaxPreferredSize();
			contentPanel.setName(PROPERTY_PANEL_NAME);
		}

		return ((contentPanel));
	}

	/**
	 * The filler is the only cell given vertical weight, so it takes all spare height and keeps
	 * the settings rows packed at the top.
	 */
	private void addFillPanel(final JPanel panel) {
		GridBagConstraints gc;
		gc = new GridBagConstraints();
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		panel.add(new JPanel(), gc);
	}

	/**
	 * Walks the items in order: groups are handed to createGroup, which recurses, property items
	 * become one row each, and any other object type is skipped.
	 */
	private void create(JPanel panel, final List<Object> items) {
		for (final Iterator<Object> it = items.iterator(); it.hasNext();) {
			final Object val = it.next();
			if (val instanceof PropertyGroup) {
				createGroup(panel, (PropertyGroup) val);
				if (it.hasNext()) {
				}
			}
			else if (val instanceof SettingsPropertyItem) {
				createItem(panel, (SettingsPropertyItem<?>) val);
			}
		}
	}

	/**
	 * Each group becomes a titled box holding its own GridBag panel, and its items are built into
	 * that inner panel, so groups can nest to any depth.
	 */
	private void createGroup(JPanel panel, PropertyGroup group) {
		final GridBagConstraints currentGC = new GridBagConstraints();
		currentGC.gridx = 0;
		currentGC.weightx = 1.0;
		currentGC.gridwidth = 2;
		currentGC.insets = GROUPING_INSETS;
		currentGC.fill = GridBagConstraints.BOTH;

		final JPanel basePanel = new JPanel(new BorderLayout());
		basePanel.setName(group.getName());
		basePanel.setBorder(BorderFactory.createTitledBorder(group.getName()));
		final JPanel contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setName(ScreenUtils.stringToID(group.getName()));

		create(contentPanel, group.getCollection());

		basePanel.add(contentPanel, BorderLayout.CENTER);
		panel.add(basePanel, currentGC);
	}

	/**
	 * Lays out one settings row: the label in column 0, the editing control in columns 1–2, or
	 * from column 2 when the item depends on another item, and the delete or edit button in column
	 * 4.
	 */
	private void createItem(final JPanel panel, final SettingsPropertyItem<?> item) {
		final GridBagConstraints currentGC = new GridBagConstraints();
		currentGC.gridx = 0;
		currentGC.anchor = GridBagConstraints.WEST;
		currentGC.insets = AbstractProjectSettingsScreen.this.COMPONENT_INSETS;

		// label
		boolean editableAtAll = ScreenUtils.isItemEditableAtAll(item);

		final JLabel label = new JLabel(item.getDisplayName());
		panel.add(label, currentGC);
		label.setEnabled(editableAtAll);
		// Labels of dependent rows are left out of the size handler, so only top-level labels
		// share the common width.
		if (item.getDependingPropertyItem() == null) {
			this.sizeHandler.add(label);
		}

		currentGC.weightx = 1.0;
		currentGC.gridx = 1;
		currentGC.gridwidth = 2;
		currentGC.fill = GridBagConstraints.HORIZONTAL;

		// control
		final JComponent editingComp = createEditingComponent(item, showNotSetEntries());
		final boolean editable = ScreenUtils.isItemEditable(item);

		if (item.getDependingPropertyItem() != null) {
			currentGC.gridx = 2;
			currentGC.gridwidth = 2;
		}
		panel.add(editingComp, currentGC);

		currentGC.weightx = 0.0;
		currentGC.gridy = GridBagConstraints.RELATIVE;
		currentGC.gridx = 4;
		currentGC.fill = GridBagConstraints.NONE;

		// delete/edit button
		final JButton actionButton;
		// An editable item gets a delete button that clears its value; otherwise an edit button
		// that turns off inheritance and enables the control.
		if (editable) {
			actionButton = createDeleteButton(item, editingComp);
		}
		else {
			actionButton = createEditButton(item, editingComp);
		}

		actionButton.setName(ScreenUtils.createDeleteButtonName(item));
		// The button is enabled only when the item is editable at all, available, and either
		// editable or unset and not restricted to the root; for example an uneditable item with a
		// null value and no root-only flag gets an enabled button, but the same item with a value
		// does not.
		editableAtAll = (editableAtAll && !item.isNotAvailableItem());
		editableAtAll = (editableAtAll && (item.isEditable() || (!item.isEditable() && item.getValue() == null && !item
				.isEditableOnRootOnly())));
		actionButton.setEnabled(editableAtAll);
		// A final copy lets the anonymous listeners below read the initial result.
		final boolean actionEnabledAtAll = editableAtAll;

		// A not-available item is locked both in the model and in the control.
		if (item.isNotAvailableItem()) {
			item.setEditable(false);
			item.setEnabled(false);

			editingComp.setEnabled(false);
		}

		actionButton.setPreferredSize(new Dimension(20, 20));
		panel.add(actionButton, currentGC);

		// On each "value" change of the depending item, the row is enabled when that item's value
		// is the same object as the expected depending value; if a required item also exists, its
		// match replaces that result, so a matching dependency with an unmatched requirement still
		// disables the row.
		if (item.getDependingPropertyItem() != null) {
			item.getDependingPropertyItem().addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(final PropertyChangeEvent evt) {
					if ("value".equals(evt.getPropertyName())) {
						boolean enabled = item.getDependingPropertyItem().getValue() == item.getDependingPropertyValue();

						if (item.getRequiredPropertyItem() != null) {
							enabled = item.getRequiredPropertyItem().getValue() == item.getRequiredPropertyValue();
						}

						label.setEnabled(enabled);
						editingComp.setEnabled(enabled);
						// The button follows the dependency, but never becomes enabled when its
						// initial state did not allow it.
						actionButton.setEnabled(enabled && actionEnabledAtAll);
					}
				}
			});
		}

		// The required item gets its own listener, so the row also reacts when only the required
		// item changes.
		if (item.getRequiredPropertyItem() != null) {
			item.getRequiredPropertyItem().addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(final PropertyChangeEvent evt) {
					if ("value".equals(evt.getPropertyName())) {
						final boolean enabled = item.getRequiredPropertyItem().getValue() == item
								.getRequiredPropertyValue();

						label.setEnabled(enabled);
						editingComp.setEnabled(enabled);
						actionButton.setEnabled(enabled && actionEnabledAtAll);
					}
				}
			});
		}
	}

	/**
	 * Decides whether the "not set" entry is offered: it changes a text field's initial text, adds
	 * a first combo entry and changes what delete does on a combo box.
	 */
	public abstract boolean showNotSetEntries();

	/**
	 * Picks the control from the item's display type; the control is enabled only when the item is
	 * both editable and editable at all, whatever the type-specific builder set before.
	 */
	public static JComponent createEditingComponent(final SettingsPropertyItem<?> item, final boolean showNotSetEntries) {
		JComponent editingComponent;
		final boolean editable = ScreenUtils.isItemEditable(item);
		final boolean editableAtAll = ScreenUtils.isItemEditableAtAll(item);
		final ScreenUtils.DisplayType type = ScreenUtils.getDisplayType(item);

		switch (type) {
		case RADIO_BUTTONS:
			editingComponent = createRadioButtonGroup(item, showNotSetEntries);
			break;

		case COMBO_BOX:
			editingComponent = createComboBox(item, showNotSetEntries);
			break;

		case TEXT_FIELD:
			editingComponent = createTextField(item, showNotSetEntries, editable);
			break;

		case PASSWORD_FIELD:
			editingComponent = createPasswordField(item, editable);
			break;

		default:
			// An unhandled display type fails at once rather than returning no control.
			throw new AssertionError("DisplayType not implemented: " + type);
		}

		editingComponent.setEnabled(editableAtAll && editable);
		return editingComponent;
	}

	private static JComponent createTextField(final SettingsPropertyItem<?> item, final boolean showNotSetEntries,
			final boolean editable) {
		// Restores the field's initial background whenever it is enabled, undoing the
		// panel-coloured background given to uneditable fields, for example after the edit button
		// enables it.
		final JTextField comp = new JTextField() {
			final Color originalBackground = getBackground();

			@Override
			public void setEnabled(final boolean enabled) {
				super.setEnabled(enabled);
				if (enabled) {
					setBackground(this.originalBackground);
				}
			};
		};
		comp.setName(ScreenUtils.createOtherComponentName(item));

		if (!editable) {
			// Copies the panel colour into a new Color rather than using the UIManager's object,
			// which the look and feel could treat as its own resource and replace.
			final Color background = new Color(UIManager.getColor("Panel.background").getRed(), UIManager
					.getColor("Panel.background").getGreen(), UIManager.getColor("Panel.background").getBlue());
			comp.setBackground(background);
		}
		
		final Document doc = comp.getDocument();
		// A maximum length above zero limits typing through a DocumentSizeFilter; zero or less
		// leaves the field unlimited.
		if (item.getMaxValueLength() > 0 && doc instanceof AbstractDocument) {
			((AbstractDocument) doc).setDocumentFilter(new DocumentSizeFilter(item.getMaxValueLength()));
		}

		comp.addFocusListener(new SelectTextFocusListener());
		// An unset item shows its default only when "not set" entries are hidden and a default
		// exists, and shows the "not set" text otherwise; a set item shows its value's string.
		final String initialText;
		if (item.getValue() == null) {
			if (!showNotSetEntries && item.getDefaultValue() != null) {
				initialText = item.getDefaultValue() + "";
			}
			else {
				initialText = SettingsPropertyItem.NOT_SET_ENTRY + "";
			}
		}
		else {
			initialText = item.getValue() + "";
		}

		// The text is set before the document listener is attached, so filling the field does not
		// write a value back into the item.
		comp.setText(initialText);

		// From here on each edit stores the whole current text as a new value; clearing the field
		// stores an empty-text value, not null.
		comp.getDocument().addDocumentListener(new TextFieldDocListener(item, comp));

		return comp;
	}

	/**
	 * Works like the text field, but starts empty when the value is unset or equals the "not set"
	 * entry's display name, so the "not set" text is never shown masked.
	 */
	private static JComponent createPasswordField(final SettingsPropertyItem<?> item, final boolean editable) {
		final JPasswordField comp = new JPasswordField() {
			final Color originalBackground = getBackground();

			@Override
			public void setEnabled(final boolean enabled) {
				super.setEnabled(enabled);
				if (enabled) {
					setBackground(this.originalBackground);
				}
			};
		};
		comp.setName(ScreenUtils.createOtherComponentName(item));

		if (!editable) {
			final Color background = new Color(UIManager.getColor("Panel.background").getRed(), UIManager
					.getColor("Panel.background").getGreen(), UIManager.getColor("Panel.background").getBlue());
			comp.setBackground(background);
		}
		
		final Document doc = comp.getDocument();
		if (item.getMaxValueLength() > 0 && doc instanceof AbstractDocument) {
			((AbstractDocument) doc).setDocumentFilter(new DocumentSizeFilter(item.getMaxValueLength()));
		}

		comp.addFocusListener(new SelectTextFocusListener());
		String initialText = "";
		if (item.getValue() != null
				&& !item.getValue().getDisplayName().equals(SettingsPropertyItem.NOT_SET_ENTRY.toString())) {
			initialText = item.getValue().getDisplayName();
		}
		
		comp.setText(initialText);

		// Attached after setText for the same reason as in the text field.
		comp.getDocument().addDocumentListener(new TextFieldDocListener(item, comp));

		return comp;
	}

	/**
	 * An empty value list yields a disabled combo box holding either the item's current value, for
	 * a not-available item, or the NOT_AVAILABLE entry, which is also stored in the item.
	 * Otherwise the "not set" entry may be added first.
	 */
	private static JComponent createComboBox(final SettingsPropertyItem<?> item, final boolean showNotSetEntries) {
		final List<PropertyValue> items = item.getPropertyValueEnumeration().getItems();

		final JComboBox comp = new JComboBox(items.toArray());

		comp.setName(ScreenUtils.createOtherComponentName(item));

		if (items.size() == 0) {
			if (item.isNotAvailableItem()) {
				comp.insertItemAt(item.getValue(), 0);
			}
			else {
				item.setValue(SettingsPropertyItem.NOT_AVAILABLE);
				comp.insertItemAt(SettingsPropertyItem.NOT_AVAILABLE, 0);
			}

			comp.setEnabled(false);
		}
		else if (showNotSetEntries) {
			comp.insertItemAt(SettingsPropertyItem.NOT_SET_ENTRY, 0);
		}

		// With items [A, B], "not set" hidden, a null value and default B, B is selected and
		// written back into the item, so an unset item is stored as its default.
		if (item.getValue() != null && item.getValue() != SettingsPropertyItem.NOT_SET_ENTRY) {
			comp.setSelectedItem(item.getValue());
		}
		else {
			if (!showNotSetEntries) {
				if (item.getDefaultValue() != null) {
					comp.setSelectedItem(item.getDefaultValue());
				}
				else {
					comp.setSelectedIndex(0);
				}

				item.setValue((PropertyValue) comp.getSelectedItem());
			}

			else {
				// Index 0 is the "not set" entry added above when "not set" entries are shown.
				comp.setSelectedIndex(0);
			}
		}

		// Added after the initial selection, so that selection does not go through the listener;
		// the write-back above is done explicitly.
		comp.addItemListener(new ComboBoxItemListener(comp, item));

		return comp;
	}

	/**
	 * Builds one radio button per allowed value in a RadioGroupPanel; an empty value list gives a
	 * single disabled NOT_AVAILABLE button and stores that value in the item.
	 */
	@SuppressWarnings("serial")
	private static JComponent createRadioButtonGroup(final SettingsPropertyItem<?> item, final boolean showNotSetEntries) {
		final List<PropertyValue> items = item.getPropertyValueEnumeration().getItems();

		final FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		final JPanel panel = new RadioGroupPanel();
		final ButtonGroup group = ((RadioGroupPanel) panel).getButtonGroup();

		if (items.size() == 0) {
			item.setValue(SettingsPropertyItem.NOT_AVAILABLE);
			final JRadioButton radioButton = new JRadioButton(SettingsPropertyItem.NOT_AVAILABLE.getDisplayName());
			radioButton.setName(ScreenUtils.createFestRadioButtonComponentOptionName(item,
					SettingsPropertyItem.NOT_AVAILABLE.getDisplayName()));
			panel.add(radioButton);
			group.add(radioButton);

			panel.setEnabled(false);
		}

		for (final PropertyValue value : items) {
			final JRadioButton radioButton = new JRadioButton(value.getDisplayName());
			radioButton.setName(ScreenUtils.createFestRadioButtonComponentOptionName(item, value.getDisplayName()));
			panel.add(radioButton);
			group.add(radioButton);
			// The listener is attached before the initial selection, so selecting the matching
			// button stores its value in the item again.
			radioButton.addItemListener(new RadioButtonListener(group, item, value));

			if ((value).equals(item.getValue())) {
				radioButton.setSelected(true);
			}
		}

		return panel;
	}

	/**
	 * Not focusable, so clicking it leaves focus in the edited field; it reads showNotSetEntries
	 * at click time.
	 */
	private JButton createDeleteButton(final SettingsPropertyItem<?> item, final JComponent comp) {
		final JButton button = new JButton(AdminResources.getIcon("admin.ICON_DELETE_SMALL"));
		button.setFocusable(false);
		button.setToolTipText(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.EditorSettingsMenuItem.deletebutton.tooltip"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteComponentValue(item, comp, showNotSetEntries());
			}
		});
		return button;
	}

	/**
	 * Only turns the control on and marks the item as not inherited; any value change comes from
	 * editing the control afterwards.
	 */
	private JButton createEditButton(final SettingsPropertyItem<?> item, final JComponent comp) {
		final JButton button = new JButton(AdminResources.getIcon("admin.ICON_EDIT_SMALL"));
		button.setFocusable(false);
		button.setToolTipText(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.EditorSettingsMenuItem.editbutton.tooltip"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item.setInherited(false);
				comp.setEnabled(true);
			}
		});
		return button;
	}

	/**
	 * Resets the control first and nulls the item last, because resetting a text field fires the
	 * document listener, which would otherwise leave a "not set" text value in the item.
	 */
	public static void deleteComponentValue(SettingsModelItem item, final JComponent comp,
			final boolean showNotSetEntries) {
		if (comp instanceof JPasswordField) {
			((JPasswordField) comp).setText("");
		}
		else if (comp instanceof JTextField) {
			((JTextField) comp).setText(SettingsPropertyItem.NOT_SET_ENTRY.getDisplayName());
		}

		else if (comp instanceof JPasswordField) {
			((JPasswordField) comp).setText("");
		}

		else if (comp instanceof JComboBox) {
			// Selecting the "not set" entry makes ComboBoxItemListener store null, so returning
			// early skips the final setValue.
			if (showNotSetEntries) {
				((JComboBox) comp).setSelectedIndex(0);
				return;
			}
			else {
				((JComboBox) comp).setSelectedIndex(-1);
			}
		}

		else if (comp instanceof RadioGroupPanel) {
			// Buttons are taken out of the group before deselecting, because a grouped toggle
			// button cannot be turned off through setSelected(false); they are re-added so
			// one-at-a-time selection returns.
			final ButtonGroup group = ((RadioGroupPanel) comp).getButtonGroup();
			final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
			final Enumeration<AbstractButton> e = group.getElements();
			while (e.hasMoreElements()) {
				final AbstractButton button = e.nextElement();
				buttons.add(button);
			}

			for (final AbstractButton button : buttons) {
				group.remove(button);
				button.setSelected(false);
			}

			for (final AbstractButton button : buttons) {
				group.add(button);
			}
		}

		item.setValue(null);
	}

	/**
	 * Cancels running workers first so a slower load for an earlier selection cannot finish later
	 * and overwrite the current one. A null node skips loading and ends with the placeholder
	 * panel.
	 */
	public void updateView(final Node node) {
		cancelAllWorkers();
		final AvidSwingWorker<Node> worker = new AvidSwingWorker<Node>() {
			// Read once when the worker is created and used for every model load in this run.
			ServerNode serverNode = AdministrationModel.getInstance().getServerNode();

			@Override
			public Node construct() throws Exception {
				if (node != null) {
					if (node instanceof ProjectNode && !((ProjectNode) node).isConnected()) {
						// Shows the placeholder on the Swing thread while login and loading run in
						// the background.
						SwingTask.invokeLater(new Runnable() {
							public void run() {
								AbstractProjectSettingsScreen.this.workingNode = null;
								updateComponents(null, null);
							}
						});
						((ProjectNode) node).login();
						model.load(serverNode, node);
					}
					else {
						model.load(serverNode, node);
					}
				}

				// Runs even after a null node, but returns at once in that case.
				checkInitialApply(node, model.getCheckupPropertyKey());

				return node;
			}

			// Asks the node for the model's checkup key; an absent value or unregistered settings
			// each show the same localized message, while other failures leave construct as
			// exceptions.
			private void checkInitialApply(final Node node, final PropertyKey key) throws CommandFailedException,
					OperationVetoException {
				if (key == null || node == null) {
					return;
				}

				PropertyMap map;
				try {
					map = GetSettingsCommand.create(Collections.singleton(key)).execute(
							ResponseHandler.NULL_RESPONSE_HANDLER, node);
					if (map.getObject(key, null) == null) {
						throw new PropertyNotSetException(key);
					}
				}
				catch (SettingsNotRegisteredException snre) {
					ShowMessageDialogInvoker.handleSuccess(
							AbstractProjectSettingsScreen.this,
							AdminLocalization
									.getInstance()
									.getString(
											"net.lorrerel.GUI.admin.settings.AbstractProjectSettingsScreen.checkInitialApply.successMessage"));
				}
				catch (PropertyNotSetException pse) {
					ShowMessageDialogInvoker.handleSuccess(
							AbstractProjectSettingsScreen.this,
							AdminLocalization
									.getInstance()
									.getString(
											"net.lorrerel.GUI.admin.settings.AbstractProjectSettingsScreen.checkInitialApply.successMessage"));
				}
			}

			// get() is the node passed to updateView, so that node becomes workingNode and the
			// panel is rebuilt for it.
			public void finished() {
				AbstractProjectSettingsScreen.this.workingNode = get();
				updateComponents(AbstractProjectSettingsScreen.this.workingNode, get());
			}
		};

		startWorker("updateView", worker);
	}

	protected Node getWorkingNode() {
		return this.workingNode;
	}

	/**
	 * Only the first selected node is used; an empty selection leaves the current view unchanged.
	 */
	private class ServerTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			final List<Node> nodes = projectTree.getSelectedNodes();
			if (nodes != null && nodes.size() > 0) {
				updateView(nodes.get(0));
			}
		}
	}

	/**
	 * The node is fixed when Apply is clicked; saving runs in the worker, and the view is reloaded
	 * before the success message is shown.
	 */
	protected void applyActionPerformed(final Node currentNode) {
		final AvidSwingWorker<Node> worker = new AvidSwingWorker<Node>() {
			public Node construct() throws Exception {
				saveChanges(currentNode);
				return currentNode;
			}

			public void finished() {
				updateView(get());
				ShowMessageDialogInvoker.handleSuccess(AbstractProjectSettingsScreen.this, getSuccessMessage());
			}
		};
		worker.start();
	}

	/**
	 * Subclasses can override this to show a different confirmation after saving.
	 */
	protected String getSuccessMessage() {
		return AdminLocalization.getInstance().getString(
				"net.lorrerel.GUI.admin.settings.AbstractProjectSettingsScreen.applied.message");
	}

	/**
	 * Does nothing for a null node; otherwise the model writes its items to the node.
	 */
	protected void saveChanges(final Node currentNode) throws Exception {
		if (currentNode != null) {

			this.model.save(currentNode);
		}
	}

	/**
	 * Owns the button group of a radio control and forwards setEnabled to every button in it, so
	 * the whole set is enabled or disabled as one component.
	 */
	private static final class RadioGroupPanel extends JPanel {
		/** The button group for the radio buttons in this panel. */
		private ButtonGroup buttonGroup;

		/**
		 * Default constructor.
		 */
		public RadioGroupPanel() {
			this.buttonGroup = new ButtonGroup();

			final FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(1);
			super.setLayout(layout);
		}

		public void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);

			final Enumeration<AbstractButton> buttons = this.buttonGroup.getElements();
			while (buttons.hasMoreElements()) {
				buttons.nextElement().setEnabled(enabled);
			}
		}

		public ButtonGroup getButtonGroup() {
			return this.buttonGroup;
		}
	}

	/**
	 * Acts only on SELECTED events; a null or "not set" selection stores null, a PropertyValue is
	 * stored as is, and any other object is ignored.
	 */
	private static class ComboBoxItemListener implements ItemListener {
		private final JComboBox comp;

		private final SettingsPropertyItem<?> item;

		public ComboBoxItemListener(final JComboBox comp, final SettingsPropertyItem<?> item) {
			this.comp = comp;
			this.item = item;
		}

		public void itemStateChanged(final ItemEvent e) {
			if (e.getStateChange() != ItemEvent.SELECTED) {
				// Nothing to be done
				return;
			}

			if (this.comp.getSelectedItem() == null || this.comp.getSelectedItem() == SettingsPropertyItem.NOT_SET_ENTRY) {
				this.item.setValue(null);
			}
			else if (this.comp.getSelectedItem() instanceof PropertyValue) {
				this.item.setValue((PropertyValue) this.comp.getSelectedItem());
			}
		}
	}

	/**
	 * Every insert, remove or attribute change replaces the item value with a new PropertyValue
	 * holding the field's full current text.
	 */
	private static class TextFieldDocListener implements DocumentListener {
		private final SettingsPropertyItem<?> item;

		private final JTextField comp;

		public TextFieldDocListener(final SettingsPropertyItem<?> item, final JTextField comp) {
			this.item = item;
			this.comp = comp;
		}

		private void setValue(final String text) {
			this.item.setValue(new PropertyValue(text));
		}

		public void changedUpdate(final DocumentEvent e) {
			setValue(this.comp.getText());
		}

		public void insertUpdate(final DocumentEvent e) {
			setValue(this.comp.getText());
		}

		public void removeUpdate(final DocumentEvent e) {
			setValue(this.comp.getText());
		}
	}

	/**
	 * Each button has its own listener bound to one value; on selection it stores that value
	 * unless the group reports no selection, in which case it stores null.
	 */
	private static class RadioButtonListener implements ItemListener {
		private final ButtonGroup group;

		private final SettingsPropertyItem<?> item;

		private final PropertyValue value;

		public RadioButtonListener(final ButtonGroup group, final SettingsPropertyItem<?> item,
				final PropertyValue value) {
			this.group = group;
			this.item = item;
			this.value = value;
		}

		public void itemStateChanged(final ItemEvent e) {
			if (e.getStateChange() != ItemEvent.SELECTED) {
				// Nothing to be done
				return;
			}

			if (this.group.getSelection() == null || this.group.getSelection() == SettingsPropertyItem.NOT_SET_ENTRY) {
				this.item.setValue(null);
			}
			else {
				this.item.setValue(this.value);
			}
		}
	}
}
