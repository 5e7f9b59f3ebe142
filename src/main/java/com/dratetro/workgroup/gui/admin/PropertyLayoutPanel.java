/*
 * Builds the administration panel for a project's property layout: three tabs hold tables of
 * system properties, custom metadata fields and resolutions, with radio buttons above the system
 * table to choose the active layout. setProject shows a message pane, then SetPropertyLayoutWorker
 * loads the configured layout, user properties, resolution items and the new-resolutions setting,
 * and its finished step builds the tabbed content once and fills the three table models. Each
 * table model finds its columns by identifier through the column model passed to it, and cell
 * edits change the AvSysProp, UserPropertyItem and ResolutionModelItem objects in place. Callers
 * read the edited state back through the public getters, while adding a custom field and importing
 * or exporting a field's values as XML act on the project or a file at once.
 */
package com.dratetro.workgroup.gui.admin;

import com.dratetro.workgroup.abplugins.commands.customattributes.CustomAttributeUtilities;
import com.dratetro.workgroup.abplugins.commands.customattributes.GetCustomAttributeValuesCommand;
import com.dratetro.workgroup.abplugins.commands.customattributes.NoValidCustomAttributeValueException;
import com.dratetro.workgroup.abplugins.commands.customattributes.SetCustomAttributeValuesCommand;
import com.dratetro.workgroup.abplugins.commands.customattributes.ValueNode;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvSysProp;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.gui.admin.resolutions.AdminResolutionModel;
import com.dratetro.workgroup.gui.components.CustomAttributesCellEditor;
import com.dratetro.workgroup.gui.components.CustomAttributesCellRenderer;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;
import com.dratetro.workgroup.gui.properties.PropertyLayout;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.UIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.components.JTriStateBox;
import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonGroup;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.commands.RegisterPropertiesCommand;
import net.lorrerel.JXDK.connection.requests.RegisterPropertiesRequest;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;
import net.lorrerel.common.StringUtilities;

/**
 * Each of the three button panels passed to the constructor ends up along the bottom edge of one
 * tab: system, custom and resolutions, in parameter order.
 */
public class PropertyLayoutPanel extends JPanel {

    private static final Logger LOG = Logger
            .getLogger(PropertyLayoutPanel.class.getName());
    /**
     * Read once when the class loads, from Configuration, falling back to 30. The document
     * installed in initListeners inserts text only while the total stays below this value, so with
     * 30 the field holds at most 29 characters.
     */
    private static final int CUSTOM_METADATA_NAME_LENGTH_LIMIT = Configuration
            .getInstance()
            .getInt(
                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.CustomMetadataNameLengthLimit",
                    30);
    /**
     * Column identifiers: createColumn stores one on each TableColumn, and the table models
     * compare against model indices found through these strings instead of hard-coded numbers, so
     * getValueAt follows any change in the order the column models create their columns.
     */
    private static final String COL_ORDER = "COL_ORDER";
    private static final String COL_AVAILABLE = "COL_AVAILABLE";
    private static final String COL_CONTENT_VIEW = "COL_CONTENT_VIEW";
    private static final String COL_INSPECTOR_VIEW = "COL_INSPECTOR_VIEW";
    private static final String COL_ASSIST = "COL_ASSIST";
    private static final String COL_MULTIPLE = "COL_MULTIPLE";
    private static final String COL_NAME = "COL_NAME";
    private static final String COL_VALUES = "COL_VALUES";
    private static final String COL_DEFAULT_VALUE = "COL_DEFAULT_VALUE";
    private static final String COL_ACTION = "COL_ACTION";

    /**
     * Null until setProject is called with a project; init shows the no-project message while it
     * is null, and SetPropertyLayoutWorker.finished checks it again before filling the tables.
     */
    private ProjectNode project;

    /**
     * Built on the first init(true) and then reused, so switching projects refills the same tables
     * instead of rebuilding them.
     */
    private JPanel contentPanel;
    private Icon deleteIcon = AdminResources.getIcon("admin.ICON_DELETE_SMALL");
    private Icon addIcon = AdminResources.getIcon("admin.ICON_ADD_SMALL");

    private JTable tableCustom;

    private JTable tableSystem;

    private JTable tableResolutions;

    /**
     * Declared ahead of the table models because field initializers run in textual order and each
     * table model's constructor walks its column model to build the identifier lookup; moving
     * these below would hand that constructor null.
     */
    private TableColumnModel systemTableColumnModel = new SystemPropertyTableColumnModel();

    private TableColumnModel customTableColumnModel = new UserPropertyTableColumnModel();

    private TableColumnModel resolutionTableColumnModel = new ResolutionsTableColumnModel();

    private SystemPropertyTableModel systemTableModel = new SystemPropertyTableModel(
            systemTableColumnModel);

    private CustomPropertyTableModel customTableModel = new CustomPropertyTableModel(
            customTableColumnModel);

    /**
     * Used in two places: createResolutionHeaderPanel puts it above the resolutions table, and
     * ResolutionPropertyTableModel listens to it to lock in-use resolutions;
     * isNewResolutionsActiveEnabled reports its state.
     */
    private JCheckBox newResolutionActiveCheckbox = new JCheckBox(
            AdminLocalization
                    .getInstance()
                    .getString(
                            "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.resolutionHeaderCheckbox"));

    private ResolutionPropertyTableModel resolutionTableModel = new ResolutionPropertyTableModel(
            resolutionTableColumnModel, newResolutionActiveCheckbox);

    /**
     * Created in createAddPropPanel, so it stays null until the content panel exists;
     * initListeners depends on that order.
     */
    private JTextField addTextField;

    /**
     * Holds one radio button per layout; rebuilt by getHeaderPanel and searched by
     * udpateButtonState.
     */
    private ButtonGroup radioButtonGroup;

    /**
     * One instance serves both the add button and the Enter key in addTextField, so enabling or
     * disabling it from the document listener affects both.
     */
    private AbstractGUIAction addCustomPropertyAction = new AddCustomPropertyAction();

    /**
     * Written by setPropertyLayout and read through getPropertyLayout, both synchronized on this
     * panel; the getDefaultSystemProperties family reads it that way.
     */
    private PropertyLayout currentPropertyLayout;

    /**
     * Supplied by the constructor and added to the south edge of the system, custom and
     * resolutions tabs respectively.
     */
    private final JPanel systemPropTabButtoPanel;

    private final JPanel userPropTabButtoPanel;

    private final JPanel resolutionTabButtonPanel;

    // creates custom border around tabbed panel.
    private final CompoundBorder compoundBorder = BorderFactory
            .createCompoundBorder(BorderFactory.createEmptyBorder(1, 7, 1, 9),
                    BorderFactory.createLineBorder(Color.DARK_GRAY, 1));

    /**
     * Static, so the last folder chosen in an import or export dialog is shared by every panel
     * instance, and each new dialog starts there once it is set.
     */
    private static File lastOpenedImportDirectory;

    private static File lastOpenedExportDirectory;

    public PropertyLayoutPanel(JPanel systemTabButtonPanel,
            JPanel userTabButtoPanel, JPanel resolutionTabButtonPanel) {
        super();
        setLayout(new BorderLayout());
        this.systemPropTabButtoPanel = systemTabButtonPanel;
        this.userPropTabButtoPanel = userTabButtoPanel;
        this.resolutionTabButtonPanel = resolutionTabButtonPanel;
        // The project is still null here, so init only shows the no-project message; the tables
        // are built later.
        init();

    }

    private void init() {
        init(false);
    }

    /**
     * Shows one of two message panes until both a project is set and its data has arrived
     * (dataComplete true); only then is the tabbed content added, creating it on first use.
     */
    private void init(boolean dataComplete) {
        if (project == null) {
            addMessagePane(AdminLocalization
                    .getInstance()
                    .getString(
                            "com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.noProject"));
            return;
        }
        // Reached from setProject before the loading worker ends; the worker's finished step calls
        // init(true) to replace this message.
        if (dataComplete == false) {
            addMessagePane(AdminLocalization
                    .getInstance()
                    .getString(
                            "com.dratetro.workgroup.gui.categories.CategoriesDialog.loadingMessage"));
            return;

        }
        // removeAll drops whatever message pane is showing; contentPanel survives because it is
        // kept in a field and re-added below.
        removeAll();
        if (contentPanel == null) {
            contentPanel = createContentPanel();
        }
        add(contentPanel, BorderLayout.CENTER);
        // revalidate and repaint are needed because children were swapped after the panel may
        // already be on screen.
        revalidate();
        repaint();
    }

    /**
     * Replaces every child with a centered label; used for both the no-project and the loading
     * messages.
     */
    private void addMessagePane(String labelText) {

        removeAll();
        JPanel loadingMessagePanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(labelText);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        loadingMessagePanel.add(label, BorderLayout.CENTER);
        add(loadingMessagePanel, BorderLayout.CENTER);
        revalidate();
        repaint();

    }

    /**
     * Order matters: the three JTables must exist before createTablesPanel wraps them in scroll
     * panes, and initListeners must run after it because addTextField is only created inside
     * createAddPropPanel.
     */
    private JPanel createContentPanel() {

        JPanel mainPanel = new JPanel(new BorderLayout());
        createTableSystem();
        createTableCustom();
        createTableResolution();
        mainPanel.add(createTablesPanel(), BorderLayout.CENTER);
        initListeners();
        return mainPanel;
    }

    private void initListeners() {

        // Replaces the field's document with one that limits the name length. An insert at an
        // offset at or past the limit is dropped, and so is any insert that would bring the length
        // to the limit or beyond; the text is dropped whole rather than cut, so pasting a long
        // name inserts nothing.
        addTextField.setDocument(new PlainDocument() {

            @Override
            public void insertString(int offs, String str, AttributeSet a)
                    throws BadLocationException {
                if (offs >= CUSTOM_METADATA_NAME_LENGTH_LIMIT) {
                    return;
                }
                int length = getLength();
                int strLength = str.length();
                // With the limit at 30 and 28 characters typed, one more gives 29 < 30 and is
                // inserted; at 29 characters the next gives 30 and is ignored.
                if (length + strLength < CUSTOM_METADATA_NAME_LENGTH_LIMIT) {
                    super.insertString(offs, str, a);

                }

            }
        });

        // Pressing Enter in the field runs the same add action as the button.
        addTextField.addActionListener(addCustomPropertyAction);
        // Added after setDocument because listeners belong to the document object; one attached to
        // the field's earlier document would never hear about typing.
        addTextField.getDocument().addDocumentListener(new DocumentListener() {

            private void checkAddAction() {
                String text = addTextField.getText();
                // Blank or whitespace-only text disables the action, so a name of only spaces
                // can't be submitted even though construct would trim it.
                boolean enabled = (text != null && text.trim().length() > 0) ? true
                        : false;
                addCustomPropertyAction.setEnabled(enabled);

            }

            public void changedUpdate(DocumentEvent e) {
                checkAddAction();

            }

            public void insertUpdate(DocumentEvent e) {
                checkAddAction();

            }

            public void removeUpdate(DocumentEvent e) {
                checkAddAction();

            }

        });
    }

    /**
     * Starts selected; SetPropertyLayoutWorker.finished later sets it from the project's
     * new-resolutions setting.
     */
    private JPanel createResolutionHeaderPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        newResolutionActiveCheckbox.setSelected(true);
        panel.add(newResolutionActiveCheckbox, BorderLayout.WEST);
        panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
        return panel;
    }

    /**
     * Builds the explanation label and a row of radio buttons, one per layout returned by
     * PropertyLayoutFactory, each bound to a PropertyLayoutAction so clicking it switches the
     * system table to that layout.
     */
    private JPanel getHeaderPanel() {
        JPanel headerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5, 7, 0, 2);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1;

        headerPanel
                .add(
                        new JLabel(
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.gui.admin.PropertyLayoutAdminTask.Explanation")),
                        gc);

        gc = new GridBagConstraints();
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(2, 7, 2, 2);
        headerPanel.add(createActiveLayoutLabel(), gc);
        JPanel radioPanel = new JPanel(new FlowLayout());
        List layouts = PropertyLayoutFactory.getPropertyLayouts();
        // A fresh group is created each time this runs, replacing the field that udpateButtonState
        // searches.
        radioButtonGroup = new SizedButtonGroup();
        Iterator iter = layouts.iterator();
        while (iter.hasNext()) {
            PropertyLayout layout = (PropertyLayout) iter.next();
            JRadioButton radioButton = new JRadioButton(createAction(layout));
            radioButtonGroup.add(radioButton);
            radioPanel.add(radioButton);
        }
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(2, 2, 2, 2);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        headerPanel.add(radioPanel, gc);

        return headerPanel;

    }

    /**
     * Selects the radio button whose text equals the layout's display name; the texts come from
     * PropertyLayoutAction, which names each action after its layout's display name. If no text
     * matches, the selection is left as it was.
     */
    private void udpateButtonState(PropertyLayout layout) {
        Enumeration enumeration = radioButtonGroup.getElements();
        while (enumeration.hasMoreElements()) {
            final JRadioButton radioButton = (JRadioButton) enumeration
                    .nextElement();
            if (radioButton.getText().equals(layout.getDisplayName()))
                radioButton.setSelected(true);

        }

    }

    private JLabel createActiveLayoutLabel() {
        JLabel activeLayoutLabel;
        activeLayoutLabel = new JLabel();
        activeLayoutLabel.setText(AdminLocalization
                .getInstance()
                .getString(
                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.createActiveLayoutLabel.text"));
        return activeLayoutLabel;
    }

    /**
     * Builds the three tabs in a fixed order: system properties with the layout header, custom
     * metadata with the add-field row, and resolutions with the new-resolutions checkbox; each
     * table sits in a scroll pane between its header and its caller-supplied button panel.
     */
    private JPanel createTablesPanel() {
        JTabbedPane tabbedPane = new JTabbedPane();

        // System properties Tab
        JScrollPane scrollPaneSystem = new JScrollPane();
        JPanel panel = new JPanel(new BorderLayout());

        JPanel panelsys = new JPanel(new BorderLayout());
        scrollPaneSystem.setViewportView(tableSystem);
        // Gives the vertical scroll bar a fixed 20-pixel unit step.
        scrollPaneSystem.getVerticalScrollBar().setUnitIncrement(20);
        panelsys.add(getHeaderPanel(), BorderLayout.NORTH);
        panelsys.add(scrollPaneSystem, BorderLayout.CENTER);
        // One border instance is shared by all three scroll panes; Swing borders hold no
        // per-component state, so sharing is allowed.
        scrollPaneSystem.setBorder(compoundBorder);
        scrollPaneSystem.setOpaque(false);
        panelsys.add(systemPropTabButtoPanel, BorderLayout.SOUTH);

        // User properties Tab
        JScrollPane scrollPaneCustom = new JScrollPane();
        JPanel panelCustom = new JPanel(new BorderLayout());

        scrollPaneCustom.setViewportView(tableCustom);
        scrollPaneCustom.getVerticalScrollBar().setUnitIncrement(20);
        panelCustom.add(createAddPropPanel(), BorderLayout.NORTH);
        panelCustom.add(scrollPaneCustom, BorderLayout.CENTER);
        scrollPaneCustom.setBorder(compoundBorder);
        scrollPaneCustom.setOpaque(false);

        panelCustom.add(userPropTabButtoPanel, BorderLayout.SOUTH);

        // Resolutions Tab
        JScrollPane scrollPaneResolutions = new JScrollPane();
        JPanel panelResolutions = new JPanel(new BorderLayout());

        scrollPaneResolutions.setViewportView(tableResolutions);
        scrollPaneResolutions.getVerticalScrollBar().setUnitIncrement(20);
        panelResolutions.add(createResolutionHeaderPanel(),
                BorderLayout.NORTH);
        panelResolutions.add(scrollPaneResolutions, BorderLayout.CENTER);
        scrollPaneResolutions.setBorder(compoundBorder);
        scrollPaneResolutions.setOpaque(false);

        panelResolutions.add(resolutionTabButtonPanel, BorderLayout.SOUTH);

        tabbedPane
                .addTab(
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.createTablesPanel.panel.systemProperties"),
                        panelsys);
        tabbedPane
                .addTab(
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.createTablesPanel.panel.customMetaData"),
                        panelCustom);
        tabbedPane
                .addTab(
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.createTablesPanel.panel.resolutions"),
                        panelResolutions);

        panel.add(tabbedPane);
        return panel;
    }

    /**
     * Lays out, on one row, the label, a text field that takes the spare width (weightx 1) and a
     * small add button bound to addCustomPropertyAction.
     */
    private JPanel createAddPropPanel() {
        JPanel addPropPanel = new JPanel(new GridBagLayout());
        JLabel newPropLabel = new JLabel();
        newPropLabel
                .setText(AdminLocalization
                        .getInstance()
                        .getString(
                                "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.createAddPropPanel.text.addCustomMetaDataField"));
        addPropPanel = new JPanel();
        addPropPanel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5, 5, 5, 0);
        gc.gridy = 0;
        gc.gridx = 0;
        addPropPanel.add(newPropLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.insets = new Insets(5, 3, 5, 0);
        addTextField = new JTextField();
        addPropPanel.add(addTextField, gc);

        gc = new GridBagConstraints();
        gc.insets = new Insets(5, 3, 5, 0);
        gc.gridy = 0;
        gc.gridx = 2;
        JButton addButton = new JButton(addCustomPropertyAction);
        // Keeps the icon-only button square at 22 by 22 pixels.
        addButton.setPreferredSize(new Dimension(22, 22));
        addPropPanel.add(addButton, gc);
        return addPropPanel;
    }

    /**
     * Built from the table model alone, so JTable creates its columns from the model once, taking
     * their count from systemTableColumnModel and their headers from getColumnName; turning off
     * auto-creation afterwards keeps those columns when the model later fires structure changes.
     */
    private JTable createTableSystem() {

        tableSystem = new JTable(systemTableModel);
        tableSystem.setAutoCreateColumnsFromModel(false);
        tableSystem.setOpaque(false);
        tableSystem.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        return tableSystem;
    }

    /**
     * Uses resolutionTableColumnModel with two columns, the availability tri-state box and the
     * resolution name; renderers are keyed by the classes
     * ResolutionPropertyTableModel.getColumnClass returns.
     */
    private JTable createTableResolution() {
        tableResolutions = new JTable(resolutionTableModel);
        tableResolutions
                .setDefaultRenderer(
                        ResolutionModelItem.ResolutionModelItemState.class,
                        new ResolutionModelStateRenderer());
        // Draws the name column, showing in-use resolutions in bold.
        tableResolutions.setDefaultRenderer(ResolutionModelItem.class,
                new DefaultTableCellRenderer() {

                    @Override
                    public Component getTableCellRendererComponent(
                            JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column) {
                        Component cellRendererComponent = super
                                .getTableCellRendererComponent(table, value,
                                        isSelected, hasFocus, row, column);
                        if (cellRendererComponent instanceof JLabel
                                && value instanceof ResolutionModelItem) {
                            ResolutionModelItem item = (ResolutionModelItem) value;

                            JLabel label = (JLabel) cellRendererComponent;
                            // The font is reset on every call because one renderer component
                            // paints every row; without the else branch a bold row would leave
                            // later rows bold.
                            Font labelFont = UIManager.getFont("Label.font");
                            if (item.isInUse()) {
                                Font boldFont = labelFont.deriveFont(Font.BOLD);
                                label.setFont(boldFont);
                            } else {
                                label.setFont(labelFont);
                            }

                        }

                        return cellRendererComponent;

                    }

                    @Override
                    protected void setValue(Object value) {
                        if (value instanceof ResolutionModelItem) {
                            ResolutionModelItem item = (ResolutionModelItem) value;
                            // Shows the item's default name instead of its toString.
                            super.setValue(item.getDefaultName());
                        } else {
                            super.setValue(value);
                        }

                    }

                });
        // A separate instance from the renderer above; as the editor it keeps the value being
        // edited in its own currentValue field.
        tableResolutions.setDefaultEditor(
                ResolutionModelItem.ResolutionModelItemState.class,
                new ResolutionModelStateRenderer());

        tableResolutions.setAutoCreateColumnsFromModel(false);
        tableResolutions.setColumnModel(resolutionTableColumnModel);
        // Column reordering is off, so view and model column indices stay equal; the state
        // renderer passes a model index to table.getValueAt and depends on this.
        tableResolutions.getTableHeader().setReorderingAllowed(false);
        tableResolutions.setColumnSelectionAllowed(false);

        tableResolutions.setOpaque(false);
        return tableResolutions;
    }

    /**
     * A tri-state check box serving as both renderer and editor for the availability column. As an
     * editor it never computes a new value: it stores the incoming state and returns that same
     * state, and ResolutionPropertyTableModel.setValueAt turns it into a toggle.
     */
    private static class ResolutionModelStateRenderer extends JTriStateBox
            implements TableCellRenderer, TableCellEditor, UIResource {
        static {
            // Runs once when the class loads, registering an icon under the
            // TriStateBox.otherStateIcon key before any instance is built.
            UIManager
                    .put(
                            "TriStateBox.otherStateIcon",
                            new IconResourceLazyValue(
                                    "images/basic/tristate/checkbox_other_small.png"));
        }

        /**
         * Used for cells without focus, in place of the table's focus highlight border.
         */
        private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        /**
         * Because DefaultCellEditor is built with this component, JTriStateBox must be a
         * JCheckBox; the delegate then stops editing as soon as the box fires its action, and the
         * CellEditor methods below hand everything to it.
         */
        private CellEditor editorDelegate;

        /**
         * The state passed in when editing started; returned unchanged by getCellEditorValue.
         */
        private ResolutionModelItem.ResolutionModelItemState currentValue;

        public ResolutionModelStateRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorderPainted(true);
            setIcon(UIManager.getIcon("CheckBox.icon"));
            setSelectedIcon(UIManager.getIcon("CheckBox.selectedIcon"));
            editorDelegate = new DefaultCellEditor(this);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            TriStateModel.State otherSelectedState = TriStateModel.State.OTHER_SELECTED_STATE;
            // Enabled is reset on every call because a previous row may have disabled this shared
            // component.
            setEnabled(true);
            // Fetches the row's ResolutionModelItem through the name column, since the value
            // passed in is only the state.
            ResolutionModelItem item = (ResolutionModelItem) table.getValueAt(
                    row, table.getColumn(PropertyLayoutPanel.COL_NAME)
                            .getModelIndex());

            // An in-use resolution whose cell can't be edited (the new-resolutions checkbox is on
            // and the item is enabled) is drawn fully selected and greyed out instead of in the
            // third state.
            if (item.isInUse()
                    && table.getModel().isCellEditable(row, column) == false) {
                otherSelectedState = TriStateModel.State.SELECTED_STATE;
                setEnabled(false);

            }
            // DISABLED shows empty, ENABLED_IN_USE shows otherSelectedState, and every other state
            // shows selected. For example, an ENABLED_IN_USE value on an editable row shows the
            // third state, while on a locked row it shows plain selected.
            TriStateModel.State state = (value == ResolutionModelItem.ResolutionModelItemState.DISABLED) ? TriStateModel.State.NOT_SELECTED_STATE
                    : (value == ResolutionModelItem.ResolutionModelItemState.ENABLED_IN_USE) ? otherSelectedState
                            : TriStateModel.State.SELECTED_STATE;
            setSelectionState(state);

            if (hasFocus) {
                setBorder(UIManager
                        .getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }

            return this;

        }

        /**
         * Returns the same component as the renderer role; only the value is recorded.
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {

            currentValue = (ResolutionModelItem.ResolutionModelItemState) value;
            return this;
        }

        /**
         * Always the state captured at the start of editing, so the table writes back the old
         * state and the model decides the new one.
         */
        public Object getCellEditorValue() {
            return currentValue;

        }

        /**
         * Each CellEditor call goes to the DefaultCellEditor, which for a check box starts editing
         * on a single click and keeps its listeners, such as the JTable, in its own list.
         */
        public boolean isCellEditable(EventObject anEvent) {
            return editorDelegate.isCellEditable(anEvent);
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return editorDelegate.shouldSelectCell(anEvent);
        }

        public boolean stopCellEditing() {
            return editorDelegate.stopCellEditing();
        }

        public void cancelCellEditing() {
            editorDelegate.cancelCellEditing();
        }

        public void addCellEditorListener(CellEditorListener l) {
            editorDelegate.addCellEditorListener(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            editorDelegate.removeCellEditorListener(l);
        }

    }

    /**
     * The custom table uses customTableColumnModel, whose action column carries its own
     * ActionCellEditor renderer and editor; a column's own renderer and editor take precedence
     * over the class defaults set here.
     */
    private JTable createTableCustom() {

        tableCustom = new JTable(customTableModel);
        tableCustom.setColumnModel(customTableColumnModel);
        tableCustom.setDefaultRenderer(ValueNode.class,
                new CustomAttributesCellRenderer());
        tableCustom.setDefaultEditor(Action.class, new ActionCellEditor());
        tableCustom.setDefaultRenderer(Action.class, new ActionCellEditor());
        // ValueNode cells, the values column, use the custom-attribute renderer and editor.
        tableCustom.setDefaultEditor(ValueNode.class,
                new CustomAttributesCellEditor());
        tableCustom.setOpaque(false);
        tableCustom.setAutoCreateColumnsFromModel(false);
        return tableCustom;
    }

    private Action createAction(PropertyLayout layout) {
        return new PropertyLayoutAction(layout);
    }

    /**
     * Clears the panel, then init shows either the no-project message or, with a project, the
     * loading message; the worker started below replaces it with the tables once its data is
     * loaded. Each call with a project starts a new worker.
     */
    public void setProject(ProjectNode project) {
        removeAll();
        this.project = project;

        if (project == null) {
            init();
            return;
        } else {
            init();
            new SetPropertyLayoutWorker(project).start();
        }
    }

    /**
     * Loads everything a project's tabs need in construct and applies it in finished, so the panel
     * stays in its loading state until all parts are ready.
     */
    private class SetPropertyLayoutWorker extends
            AvidSwingWorker<Boolean> {
        private ProjectNode projectNode;

        private PropertyLayout layout;

        private List<UserPropertyItem> userProperties;

        private List<ResolutionModelItem> resolutionItems;

        SetPropertyLayoutWorker(ProjectNode project) {
            this.projectNode = project;
        }

        @Override
        public Boolean construct() throws Exception {

            this.userProperties = null;
            boolean newResolutionsAutomatically = false;
            if (projectNode != null) {

                this.layout = PropertyLayoutFactory
                        .getConfiguredPropertyLayout(projectNode);

                this.userProperties = AvPropertyModel.getUserProperties(
                        projectNode, true, true);

                // Resolution items are copied out of a freshly loaded AdminResolutionModel into a
                // new list that the table model receives.
                AdminResolutionModel resolutionModel = new AdminResolutionModel();
                resolutionModel.load(projectNode);

                this.resolutionItems = new ArrayList<ResolutionModelItem>(
                        resolutionModel.getModelItems());

                PropertyMap map = GetSettingsCommand
                        .create(
                                Collections
                                        .singleton(AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY))
                        .execute(ResponseHandler.NULL_RESPONSE_HANDLER,
                                projectNode);
                // If the project has no stored value the setting defaults to true, matching the
                // checkbox's initial selection.
                newResolutionsAutomatically = map
                        .getBoolean(
                                AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY,
                                true);
            }

            return newResolutionsAutomatically;

        }

        @Override
        public void finished() {
            // Builds or re-adds the tabbed content first, so the table models are filled while
            // their tables are attached.
            PropertyLayoutPanel.this.init(true);
            // The panel's current project is checked, not this worker's; if setProject(null) ran
            // meanwhile, init(true) has just shown the no-project message and nothing is filled.
            if (PropertyLayoutPanel.this.project != null) {
                // The false argument is the setOriginalDefaultState flag, passed through to
                // AvPropertyModel.getTypedSystemPropertyList.
                setPropertyLayout(this.layout, false);
                customTableModel.setUserProperties(this.userProperties);
                resolutionTableModel.setResolutionList(this.resolutionItems);
                udpateButtonState(this.layout);
                // get() yields the Boolean produced by construct.
                newResolutionActiveCheckbox.setSelected(get());
            }
        }

    }

    /**
     * Synchronized with setPropertyLayout so a reader sees the latest layout set.
     */
    public final synchronized PropertyLayout getPropertyLayout() {
        return currentPropertyLayout;
    }

    /**
     * Lists identifiers of system properties available in the current layout by ANDing each item's
     * type bits with the layout's bit from AvPropertyModel.getLayoutTypeFromKey. For example, a
     * type of 0b0110 and a layout bit of 0b0010 give 0b0010, which is above zero, so the
     * identifier is included.
     */
    public List<String> getDefaultSystemProperties() {
        List<AvSysProp> sysProperties = systemTableModel.getSystemProperties();
        List<String> identifiers = new ArrayList<String>();
        for (AvSysProp item : sysProperties) {
            if ((item.getType() & AvPropertyModel
                    .getLayoutTypeFromKey(getPropertyLayout())) > 0) {
                identifiers.add(item.getIdentifier());
            }

        }
        return identifiers;

    }

    /**
     * Same bit test as getDefaultSystemProperties, applied to the default content-view bits; it
     * does not also require the availability bit.
     */
    public List<String> getDefaultSystemPropertiesContentView() {
        List<AvSysProp> sysProperties = systemTableModel.getSystemProperties();
        List<String> identifiers = new ArrayList<String>();
        for (AvSysProp item : sysProperties) {
            if ((item.getDefaultContentView() & AvPropertyModel
                    .getLayoutTypeFromKey(getPropertyLayout())) > 0) {
                identifiers.add(item.getIdentifier());

            }

        }
        return identifiers;

    }

    /**
     * Same test on the default inspector-view bits.
     */
    public List<String> getDefaultSystemPropertiesInspectorView() {
        List<AvSysProp> sysProperties = systemTableModel.getSystemProperties();
        List<String> identifiers = new ArrayList<String>();
        for (AvSysProp item : sysProperties) {
            if ((item.getDefaultInspectorView() & AvPropertyModel
                    .getLayoutTypeFromKey(getPropertyLayout())) > 0) {
                identifiers.add(item.getIdentifier());

            }
        }
        return identifiers;

    }

    /**
     * A fresh list, but its items are the same UserPropertyItem objects the table edits.
     */
    public List<UserPropertyItem> getCurrentUserProperties() {
        return new ArrayList<UserPropertyItem>(customTableModel
                .getUserProperties());
    }

    /**
     * A fresh list holding the same ResolutionModelItem objects the resolutions table edits.
     */
    public List<ResolutionModelItem> getCurrentResolutions() {
        return new ArrayList<ResolutionModelItem>(resolutionTableModel
                .getResolutionItems());
    }

    /**
     * Reads the checkbox at call time.
     */
    public boolean isNewResolutionsActiveEnabled() {
        return newResolutionActiveCheckbox.isSelected();
    }

    /**
     * Checks only each item's content-view flag, not isEnabled, so an item flagged for content
     * view is listed even when its available box is off.
     */
    public List<String> getDefaultCustomPropertiesContentView() {
        List<UserPropertyItem> sysProperties = customTableModel
                .getUserProperties();
        List<String> identifiers = new ArrayList<String>();
        for (UserPropertyItem item : sysProperties) {
            if (item.isDefaultContentView()) {
                identifiers.add(item.getAttributeInfo().getIdentifier());
            }

        }
        return identifiers;

    }

    /**
     * Same as getDefaultCustomPropertiesContentView, for the inspector-view flag.
     */
    public List<String> getDefaultCustomPropertiesInspectorView() {
        List<UserPropertyItem> sysProperties = customTableModel
                .getUserProperties();
        List<String> identifiers = new ArrayList<String>();
        for (UserPropertyItem item : sysProperties) {
            if (item.isDefaultInspectorView()) {
                identifiers.add(item.getAttributeInfo().getIdentifier());
            }
        }
        return identifiers;

    }

    /**
     * Records the layout at once, so the getters use it immediately, then loads that layout's
     * typed system property list in a worker and hands it to systemTableModel in finished. If two
     * calls overlap, each worker applies its own layout when it finishes.
     */
    public synchronized void setPropertyLayout(final PropertyLayout layout,
            final boolean setOriginalDefaultState) {
        currentPropertyLayout = layout;
        new AvidSwingWorker() {

            List sysProperties;

            @Override
            public Object construct() throws Exception {
                // setOriginalDefaultState is passed through unchanged; both callers in this class
                // pass false.
                this.sysProperties = AvPropertyModel
                        .getTypedSystemPropertyList(layout,
                                PropertyLayoutPanel.this.project, true,
                                setOriginalDefaultState);
                return null;
            }

            @Override
            public void finished() {
                systemTableModel.setLayout(layout, this.sysProperties);

            }

        }.start();

    }

    /**
     * Bound to one radio button per layout; its name is the layout's display name, which
     * udpateButtonState matches against.
     */
    private class PropertyLayoutAction extends AbstractGUIAction {
        private PropertyLayout layout;

        PropertyLayoutAction(PropertyLayout layout) {
            this.layout = layout;
            setName(layout.getDisplayName());
            setEnabled(true);

        }

        public void actionPerformed(ActionEvent e) {
            PropertyLayoutPanel.this.setPropertyLayout(this.layout, false);
        }

    }

    /**
     * Collects the project's user properties, the system property list and the mandatory attribute
     * infos, and returns true if any display name equals the given name ignoring case, so "Client"
     * clashes with an existing "CLIENT".
     */
    private boolean propertyNameExists(String propertyName)
            throws CommandFailedException {
        List propertyItems = new ArrayList(AvPropertyModel
                .getUserProperties(project));

        propertyItems.addAll(AvPropertyModel.getSystemPropertyList());
        propertyItems.addAll(AttributeInfoFactory.getInstance()
                .getMandatoryAttributeInfos());
        Iterator iter = propertyItems.iterator();
        while (iter.hasNext()) {
            Object value = iter.next();
            String name = null;
            if (value instanceof PropertyItem) {
                PropertyItem item = (PropertyItem) value;
                name = item.getDisplayName();
            } else if (value instanceof AvSysProp) {
                AvSysProp item = (AvSysProp) value;
                name = item.getDisplayName();
            } else if (value instanceof AttributeInfo) {
                AttributeInfo item = (AttributeInfo) value;
                name = item.getDisplayName();
            }
            if (name.equalsIgnoreCase(propertyName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a custom metadata field named by addTextField: construct validates the name, registers
     * it on the project and reloads the user properties, and finished refills the custom table and
     * clears the field.
     */
    private class AddCustomPropertyAction extends AbstractGUIAction {
        /**
         * Backslash, vertical bar and forward slash, passed to StringUtilities.containsOneOf.
         */
        private final String illegalCharacters = "\\|/";

        AddCustomPropertyAction() {
            super();
            setName("");
            setIcon(addIcon);

        }

        public void actionPerformed(ActionEvent e) {
            new AvidSwingWorker<Void>() {
                // Captured when the worker is created, before construct runs, so later typing
                // doesn't change the name being added.
                String newPropertyName = addTextField.getText();

                List<UserPropertyItem> userProperties;

                public Void construct() throws Exception {

                    // Trimmed before any check, so "  Client " is validated, compared and
                    // registered as "Client".
                    newPropertyName = newPropertyName.trim();
                    // A rejected name throws CommandFailedException with the reason as its
                    // message, before anything is registered.
                    if (StringUtilities.containsOneOf(
                            newPropertyName, illegalCharacters)) {
                        throw new CommandFailedException(
                                "'"
                                        + newPropertyName
                                        + "' is not a valid property name because it contains an illegal character ("
                                        + illegalCharacters + ").");
                    } else {
                        if (propertyNameExists(newPropertyName)) {
                            throw new CommandFailedException(
                                    "The meta data field '"
                                            + newPropertyName
                                            + "' already exists. "
                                            + "Please note that these names are case insensitive.");
                        }
                        Map<PropertyKey, Object> map = new HashMap<PropertyKey, Object>();
                        // The property key is the fixed prefix followed by the trimmed name, for
                        // example com.dratetro.workgroup.Property.User.Client.
                        PropertyKey key = PropertyKey
                                .get("com.dratetro.workgroup.Property.User."
                                        + newPropertyName);

                        // Registers the key as a string-typed custom user property on the project
                        // before any value is stored under it.
                        RegisterPropertiesCommand
                                .create(
                                        Collections
                                                .singletonMap(
                                                        key,
                                                        RegisterPropertiesCommand.PROPERTYTYPE_STRING),
                                        RegisterPropertiesRequest.PropertyUsageType.CUSTOM_USER_PROPERTY)
                                .execute(ResponseHandler.NULL_RESPONSE_HANDLER,
                                        project);
                        LOG.fine("registered property " + key.getPropertyName());
                        // Stores an empty string under the new key on the project, then notifies
                        // NodeEventModel listeners that the project changed.
                        map.put(key, "");
                        project.properties().setAll(map);
                        NodeEventModel.getInstance()
                                .fireNodeUpdatedEvent(project, 3);
                        // Asks the project for the new key's property info; a missing entry is
                        // reported as a CommandFailedException naming the key.
                        Map<PropertyKey, NodeProperties> result = GetPropertyInfoCommand
                                .create(Arrays.asList(key))
                                .executeGetPropertyInfo(new ResponseHandler(),
                                        project);
                        NodeProperties nodeProps = result
                                .get(key);
                        if (nodeProps == null) {
                            throw new CommandFailedException(
                                    "property not registered, node not found, path="
                                            + key.getPropertyName());
                        }
                        // Reloads the full list rather than appending one item, so the table
                        // matches what the project now reports.
                        this.userProperties = AvPropertyModel
                                .getUserProperties(project, true, true);
                    }
                    return null;

                }

                // The text field is cleared here, after the table is refilled.
                public void finished() {
                    customTableModel.setUserProperties(this.userProperties);
                    addTextField.setText("");
                }

            }.start();
        }
    }

    @SuppressWarnings("unused")
    private class RemoveCustomPropertyAction extends AbstractGUIAction {
        RemoveCustomPropertyAction() {
            super();
            setName("");
            setIcon(deleteIcon);

        }

        public void actionPerformed(ActionEvent e) {
            new AvidSwingWorker() {
                private List userProperties;

                private int row = tableCustom.getSelectedRow();

                @Override
                public Object construct() throws Exception {
                    if (this.row < 0) {
                        return null;
                    }

                    customTableModel.getItemAt(this.row);
                    return null;
                }

                public void finished() {
                    if (this.userProperties != null) {
                        customTableModel.setUserProperties(this.userProperties);
                    }

                }

            }.start();
        }
    }

    /**
     * Column model for the resolutions table: a fixed 60-pixel availability column followed by the
     * name column, with model indices 0 and 1.
     */
    private class ResolutionsTableColumnModel extends
            AbstractPropertyTableColumnModel {

        public ResolutionsTableColumnModel() {
            super();
        }

        /**
         * Overrides the base init, which the base no-arg constructor calls; the systemTable flag
         * is ignored here.
         */
        @Override
        protected void init(boolean systemTable) {
            TableColumn tableColumn = createColumn(
                    PropertyLayoutPanel.COL_AVAILABLE,
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.available"),
                    60);
            addColumn(tableColumn);
            // Equal min and max widths pin the column at 60 pixels.
            tableColumn.setMinWidth(60);
            tableColumn.setMaxWidth(60);

            addColumn(createColumn(
                    PropertyLayoutPanel.COL_NAME,
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.resolution"),
                    180));

        }

    }

    /**
     * Column model with only the four shared columns: available, content view, inspector view and
     * name.
     */
    private class SystemPropertyTableColumnModel extends
            AbstractPropertyTableColumnModel {

        public SystemPropertyTableColumnModel() {
            super(true);

        }

    }

    /**
     * Column model with the four shared columns plus values, default value and action.
     */
    private class UserPropertyTableColumnModel extends
            AbstractPropertyTableColumnModel {

        public UserPropertyTableColumnModel() {
            super(false);

        }

    }

    /**
     * Creates its columns in its constructor; colIdx hands out model indices in creation order, so
     * the order of createColumn calls decides which model column each identifier maps to.
     */
    private class AbstractPropertyTableColumnModel extends
            DefaultTableColumnModel {

        /**
         * Initialized before the constructor body calls init, so the first column gets index 0.
         */
        private int colIdx = 0;

        private AbstractPropertyTableColumnModel(boolean isSystemTable) {
            init(isSystemTable);
        }

        /**
         * init(true) dispatches to a subclass override where one exists, such as
         * ResolutionsTableColumnModel.init.
         */
        public AbstractPropertyTableColumnModel() {
            init(true);
        }

        /**
         * Builds the shared columns first: available (model index 0), content view (1), inspector
         * view (2) and name (3). For a custom table it then adds values (4), default value (5) and
         * action (6).
         */
        protected void init(boolean systemTable) {

            TableColumn tableColumn = createColumn(
                    PropertyLayoutPanel.COL_AVAILABLE,
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.available"),
                    50);
            addColumn(tableColumn);
            addColumn(createColumn(
                    PropertyLayoutPanel.COL_CONTENT_VIEW,
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.content"),
                    80));
            addColumn(createColumn(
                    PropertyLayoutPanel.COL_INSPECTOR_VIEW,
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.inspector"),
                    80));

            addColumn(createColumn(
                    PropertyLayoutPanel.COL_NAME,
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.property"),
                    180));

            if (!systemTable) {
                addColumn(createColumn(
                        PropertyLayoutPanel.COL_VALUES,
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.values"),
                        270));
                addColumn(createColumn(
                        PropertyLayoutPanel.COL_DEFAULT_VALUE,
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.defaultValue"),
                        80));

                TableColumn actionColumn = createColumn(
                        PropertyLayoutPanel.COL_ACTION,
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel.PropertyTableColumnModel.init.column.action"),
                        80);
                // Separate ActionCellEditor instances for rendering and editing, so the painted
                // button panel and the live editor panel are different components.
                ActionCellEditor actionCellEditor = new ActionCellEditor();
                ActionCellEditor actionRenderer = new ActionCellEditor();
                actionColumn.setCellEditor(actionCellEditor);
                actionColumn.setCellRenderer(actionRenderer);

                addColumn(actionColumn);
            }
        }

        /**
         * Takes the next model index from colIdx and sets header and identifier; a width of zero
         * or less leaves TableColumn's default preferred width.
         */
        protected TableColumn createColumn(String identifier, String header,
                int defaultWidth) {
            TableColumn tc = new TableColumn(colIdx++);
            tc.setHeaderValue(header);
            tc.setIdentifier(identifier);
            if (defaultWidth > 0) {
                tc.setPreferredWidth(defaultWidth);
            }
            return tc;

        }

    }

    /**
     * Shared base for the three table models: it takes its column count and header names from the
     * given column model and maps identifiers to model indices, so subclasses test columns with
     * getColumnIdx.
     */
    private static abstract class AbstractPropertyTableModel extends
            AbstractTableModel {

        /**
         * Identifier string to TableColumn, filled once in the constructor; columns added to the
         * column model later are not found.
         */
        private Map<String, TableColumn> columnLookup = new HashMap<String, TableColumn>();

        private final TableColumnModel columnModel;

        AbstractPropertyTableModel(TableColumnModel columnModel) {
            this.columnModel = columnModel;
            Enumeration<TableColumn> e = columnModel.getColumns();
            while (e.hasMoreElements()) {
                TableColumn col = e.nextElement();
                columnLookup.put(col.getIdentifier().toString(), col);
            }
        }

        /**
         * Returns the model index of the column with that identifier, or -1 when the column model
         * has none, so a comparison with a real column index then fails.
         */
        protected int getColumnIdx(String identifier) {
            TableColumn column = columnLookup.get(identifier);
            if (column != null)
                return column.getModelIndex();
            return -1;
        }

        /**
         * Column count comes from the column model, not the data, so the system table reports 4
         * columns, the custom table 7 and the resolutions table 2.
         */
        public final int getColumnCount() {
            return columnModel.getColumnCount();
        }

        /**
         * Name and default-value cells are read-only; every other column is editable unless a
         * subclass narrows it.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == getColumnIdx(PropertyLayoutPanel.COL_NAME)
                    || col == getColumnIdx(PropertyLayoutPanel.COL_DEFAULT_VALUE)) {
                return false;
            }
            return true;
        }

        /**
         * Columns not named here are treated as Boolean, which gives the check-box renderer and
         * editor for the available and view columns.
         */
        @Override
        public Class getColumnClass(int col) {
            if (col == getColumnIdx(PropertyLayoutPanel.COL_NAME)
                    || col == getColumnIdx(PropertyLayoutPanel.COL_DEFAULT_VALUE)) {
                return String.class;
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_ORDER)) {
                return Integer.class;
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_VALUES))
                return List.class;
            else
                return Boolean.class;
        }

        /**
         * Headers come from the column model's header values; a missing header gives an empty
         * string.
         */
        @Override
        public String getColumnName(int column) {
            Object name = columnModel.getColumn(column).getHeaderValue();
            if (name != null) {

                return name.toString();
            }
            return "";
        }

    }

    // ---------------------------------------------------------------------------------
    // TABLE MODELS FOR SYSTEM, CUSTOM AND RESOLUTION PROPERTIES
    // ---------------------------------------------------------------------------------
    private static class SystemPropertyTableModel extends
            AbstractPropertyTableModel {

        /**
         * Replaced wholesale by setLayout; rows change otherwise only through the items' own
         * setters.
         */
        private List<AvSysProp> data = new ArrayList<AvSysProp>();

        private PropertyLayout layout;

        SystemPropertyTableModel(TableColumnModel columnModel) {
            super(columnModel);

        }

        /**
         * Copies and sorts the given properties, removes all current rows and inserts the new
         * ones, firing delete then insert events so the table resizes to the new count.
         */
        public synchronized void setLayout(PropertyLayout layout,
                List<AvSysProp> sysProps) {
            this.layout = layout;
            // A null layout is stored but the rows are kept, and sysProps is not read.
            if (layout == null) {
                return;
            }
            List<AvSysProp> properties = new ArrayList<AvSysProp>();
            Iterator<AvSysProp> iter = sysProps.iterator();
            while (iter.hasNext()) {
                AvSysProp sysProperty = iter.next();
                properties.add(sysProperty);
            }
            // Sorted by display name ignoring case, so "author" comes before "Title".
            Collections.sort(properties, new Comparator<AvSysProp>() {

                public int compare(AvSysProp o1, AvSysProp o2) {
                    return o1.getDisplayName().compareToIgnoreCase(
                            o2.getDisplayName());
                }

            });
            // The delete event is fired only when there were rows, since an empty table has no
            // range to report.
            int rowCount = data.size();
            data.clear();
            if (rowCount > 0) {
                fireTableRowsDeleted(0, rowCount - 1);
            }
            this.data = new ArrayList<AvSysProp>(properties);
            fireTableRowsInserted(0, data.size() - 1);

        }

        public AvSysProp getPropertyAt(int row) {
            return this.data.get(row);
        }

        /**
         * An unmodifiable view of the current list; setLayout swaps in a new list, so a view taken
         * earlier keeps showing the old rows.
         */
        public List<AvSysProp> getSystemProperties() {
            return Collections.unmodifiableList(this.data);
        }

        /**
         * View columns report their bit only when the property is also available in this layout,
         * so clearing availability unticks the view boxes without clearing their bits.
         */
        public synchronized Object getValueAt(int row, int col) {
            AvSysProp sysProp = this.data.get(row);

            if (col == getColumnIdx(PropertyLayoutPanel.COL_CONTENT_VIEW)) {
                return fieldEnabled(row)
                        && (AvPropertyModel.getLayoutTypeFromKey(layout) & sysProp
                                .getDefaultContentView()) != 0;

            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_INSPECTOR_VIEW)) {

                return fieldEnabled(row)
                        && (AvPropertyModel.getLayoutTypeFromKey(layout) & sysProp
                                .getDefaultInspectorView()) != 0;
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_AVAILABLE)) {

                return fieldEnabled(row);
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_NAME)) {
                return sysProp.getDisplayName();
            }
            return null;
        }

        /**
         * True when the item's type bits include the current layout's bit.
         */
        private boolean fieldEnabled(int row) {
            return (AvPropertyModel.getLayoutTypeFromKey(layout) & data.get(row)
                    .getType()) != 0;
        }

        /**
         * Ticking a view box also makes the property available in this layout, while unticking a
         * view box or the available box only clears that one set of bits.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            AvSysProp item = this.getPropertyAt(row);
            if (col == getColumnIdx(PropertyLayoutPanel.COL_CONTENT_VIEW)
                    && value instanceof Boolean) {
                boolean enabled = (Boolean) value;
                if (enabled && !fieldEnabled(row)) {
                    setEnabled(item, true);
                }
                int types = item.getDefaultContentView();
                if (enabled) {
                    types = types | AvPropertyModel.getLayoutTypeFromKey(layout);
                } else {
                    // 0xff XOR the layout bit keeps every other low bit and clears just that one;
                    // for example 0b0110 with layout bit 0b0010 becomes 0b0100. Bits above 0xff
                    // are cleared as well.
                    types = types
                            & (0xff ^ AvPropertyModel
                                    .getLayoutTypeFromKey(layout));
                }
                item.setDefaultContentView(types);
            }

            if (col == getColumnIdx(PropertyLayoutPanel.COL_INSPECTOR_VIEW)
                    && value instanceof Boolean) {
                boolean enabled = (Boolean) value;
                if (enabled && !fieldEnabled(row)) {
                    setEnabled(item, true);
                }
                int types = item.getDefaultInspectorView();
                if (enabled) {
                    types = types | AvPropertyModel.getLayoutTypeFromKey(layout);
                } else {
                    types = types
                            & (0xff ^ AvPropertyModel
                                    .getLayoutTypeFromKey(layout));
                }
                item.setDefaultInspectorView(types);
            }
            if (col == getColumnIdx(PropertyLayoutPanel.COL_AVAILABLE)
                    && value instanceof Boolean) {
                setEnabled(item, (Boolean) value);
            }
            // One update is fired for the row whatever changed, so all its boxes repaint together.
            this.fireTableRowsUpdated(row, row);
        }

        /**
         * Sets or clears the layout's bit in the item's type mask, with the same masking as the
         * view columns.
         */
        private void setEnabled(AvSysProp item, boolean enabled) {
            int types = item.getType();
            if (enabled) {
                types = types | AvPropertyModel.getLayoutTypeFromKey(layout);
            } else {
                types = types
                        & (0xff ^ AvPropertyModel.getLayoutTypeFromKey(layout));
            }
            item.setType(types);

        }

        public synchronized int getRowCount() {
            return data.size();
        }
    }

    private static class ResolutionPropertyTableModel extends
            AbstractPropertyTableModel {

        private List<ResolutionModelItem> data = new ArrayList<ResolutionModelItem>();

        /**
         * Mirrors newResolutionActiveCheckbox; starts true to match the checkbox being selected in
         * createResolutionHeaderPanel.
         */
        private boolean usedResolutionsAlwaysEnabled = true;

        ResolutionPropertyTableModel(TableColumnModel columnModel,
                JCheckBox usedResolutionsEnabled) {
            super(columnModel);
            // Toggling the checkbox changes which rows are editable and how locked rows are
            // painted, which is why every row is redrawn.
            usedResolutionsEnabled.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    usedResolutionsAlwaysEnabled = ((JCheckBox) e.getSource())
                            .isSelected();
                    // Somewhat heavyweight reset, but cbox fires both selected
                    // and deselected
                    fireTableDataChanged();

                }

            });

        }

        /**
         * Null leaves the current rows untouched; otherwise the rows are replaced and sorted.
         */
        public void setResolutionList(List<ResolutionModelItem> resolutionItems) {
            if (resolutionItems == null) {
                return;
            }

            int rowCount = data.size();
            data.clear();
            if (rowCount > 0) {
                fireTableRowsDeleted(0, rowCount - 1);
            }
            this.data = new ArrayList<ResolutionModelItem>(resolutionItems);
            // Sorts by Resolution ranking when both property names map to a known Resolution, and
            // by display name otherwise or on equal rank. For example, rankings 2 and 5 give 2 - 5
            // = -3, so the first item comes first.
            Collections.sort(this.data, new Comparator<ResolutionModelItem>() {
                public int compare(ResolutionModelItem modelItem1,
                        ResolutionModelItem modelItem2) {
                    Resolution item1 = Resolutions.fromPropertyName(modelItem1
                            .getPropertyName());
                    Resolution item2 = Resolutions.fromPropertyName(modelItem2
                            .getPropertyName());
                    if (item1 != null && item2 != null) {
                        int value = item1.getRanking() - item2.getRanking();
                        if (value == 0) {
                            return (modelItem1.getDisplayName()
                                    .compareToIgnoreCase(modelItem2
                                            .getDisplayName()));
                        }
                        return value;
                    }
                    return modelItem1.getDisplayName().compareToIgnoreCase(
                            modelItem2.getDisplayName());
                }

            });

            fireTableRowsInserted(0, data.size() - 1);

        }

        /**
         * A cell is editable only if the base allows it and the row isn't locked: with the
         * checkbox on, a resolution that is in use and enabled can't be changed. With the checkbox
         * off, every state cell is editable.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            boolean editable = super.isCellEditable(row, col);
            return editable
                    && (!usedResolutionsAlwaysEnabled
                            || getItemAt(row).isInUse() == false || getItemAt(
                            row).isEnabled() == false);
        }

        /**
         * The name column gets ResolutionModelItem so the bold-name renderer applies, and every
         * other column gets the state class for the tri-state renderer and editor.
         */
        @Override
        public Class getColumnClass(int col) {
            if (col == getColumnIdx(PropertyLayoutPanel.COL_NAME)) {
                return ResolutionModelItem.class;
            } else {
                return ResolutionModelItem.ResolutionModelItemState.class;
            }

        }

        public ResolutionModelItem getItemAt(int row) {
            return this.data.get(row);
        }

        public List<ResolutionModelItem> getResolutionItems() {
            return Collections.unmodifiableList(this.data);
        }

        /**
         * The name column returns the whole item so its renderer can check isInUse and show the
         * default name.
         */
        public Object getValueAt(int row, int col) {
            ResolutionModelItem modelItem = this.data.get(row);
            if (col == getColumnIdx(PropertyLayoutPanel.COL_AVAILABLE)) {
                return modelItem.getState();
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_NAME)) {
                return modelItem;
            }
            return null;
        }

        /**
         * Works as a toggle: the tri-state editor returns the state the cell had when editing
         * began, so DISABLED turns the item on and any other state turns it off. For example, an
         * ENABLED_IN_USE cell passes that state back, which calls setEnabled(false).
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            ResolutionModelItem item = this.getItemAt(row);
            if (col == getColumnIdx(PropertyLayoutPanel.COL_AVAILABLE)
                    && value instanceof ResolutionModelItem.ResolutionModelItemState) {
                item.setEnabled(value == ResolutionModelItem.ResolutionModelItemState.DISABLED);
            }
            this.fireTableRowsUpdated(row, row);
        }

        public synchronized int getRowCount() {
            return data.size();
        }

    }

    /**
     * Table model for custom metadata fields; it adds the ValueNode and Action column classes and
     * locks the values column for fields without a value list.
     */
    private class CustomPropertyTableModel extends AbstractPropertyTableModel {

        private List<UserPropertyItem> data = new ArrayList<UserPropertyItem>();

        CustomPropertyTableModel(TableColumnModel columnModel) {
            super(columnModel);
        }

        @Override
        public final Class getColumnClass(int col) {
            if (col == getColumnIdx(PropertyLayoutPanel.COL_VALUES))
                return ValueNode.class;
            else if (col == getColumnIdx(PropertyLayoutPanel.COL_ACTION))
                return Action.class;
            else
                return super.getColumnClass(col);
        }

        /**
         * The values cell is editable only when the field has a ValueNode, so fields without
         * imported values can't open the value editor.
         */
        @Override
        public final boolean isCellEditable(int row, int col) {
            if (super.isCellEditable(row, col)) {
                if (col == this.getColumnIdx(COL_VALUES)
                        && this.getValueAt(row, col) == null) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Null is ignored; otherwise the list is copied, sorted with
         * DefaultPropertyItem.PropertyItemComparator, and swapped in with delete and insert
         * events.
         */
        public synchronized void setUserProperties(
                List<UserPropertyItem> userProperties) {
            if (userProperties == null) {
                return;
            }
            List<UserPropertyItem> properties = new ArrayList<UserPropertyItem>(
                    userProperties);
            Collections.sort(properties,
                    new DefaultPropertyItem.PropertyItemComparator());
            int rowCount = data.size();
            data.clear();
            if (rowCount > 0) {
                fireTableRowsDeleted(0, rowCount - 1);
            }
            this.data = new ArrayList<UserPropertyItem>(properties);
            fireTableRowsInserted(0, data.size() - 1);

        }

        private synchronized List<UserPropertyItem> getData() {
            return data;
        }

        public synchronized UserPropertyItem getItemAt(int row) {
            return getData().get(row);
        }

        /**
         * An unmodifiable view of the list present at call time; setUserProperties replaces the
         * list, so a view held across that call shows the old rows. getCurrentUserProperties
         * copies it.
         */
        public List<UserPropertyItem> getUserProperties() {
            return Collections.unmodifiableList(getData());
        }

        /**
         * As in the system table, view boxes read as unticked while the field is not available,
         * without changing the stored flags.
         */
        public synchronized Object getValueAt(int row, int col) {
            UserPropertyItem userProp = getData().get(row);

            if (col == getColumnIdx(PropertyLayoutPanel.COL_CONTENT_VIEW)) {

                return fieldEnabled(row) && userProp.isDefaultContentView();
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_INSPECTOR_VIEW)) {
                return fieldEnabled(row) && userProp.isDefaultInspectorView();
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_AVAILABLE)) {
                return fieldEnabled(row);
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_NAME)) {
                return userProp.getDisplayName();
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_VALUES)) {
                return userProp.getValueNode();
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_DEFAULT_VALUE)) {
                // Shows the display name of the node CustomAttributeUtilities.findDefaultNode
                // picks from the value list, or an empty string when there is no list or no
                // default.
                try {
                    ValueNode node = userProp.getValueNode();
                    if (node == null) {

                        return "";
                    }
                    ValueNode defaultNode = CustomAttributeUtilities
                            .findDefaultNode(node);
                    return defaultNode != null ? defaultNode.getDisplayName()
                            : "";
                } catch (CommandFailedException e) {
                    PropertyLayoutPanel.LOG.log(Level.SEVERE, "", e);
                    // A lookup failure is logged at SEVERE and the cell is left blank, since the
                    // string renderer draws null as empty text.
                    return null;
                }
            } else if (col == getColumnIdx(PropertyLayoutPanel.COL_ACTION)) {
                // The action column returns the item itself, which ActionCellEditor uses for the
                // tooltip and the export button state.
                return userProp;
            }
            return null;
        }

        private boolean fieldEnabled(int row) {
            UserPropertyItem item = data.get(row);
            return item.isEnabled();
        }

        /**
         * Same rules as the system table, applied to boolean flags on the item: ticking a view
         * enables the field, while unticking leaves availability alone.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            UserPropertyItem item = getItemAt(row);
            if (col == getColumnIdx(PropertyLayoutPanel.COL_CONTENT_VIEW)
                    && value instanceof Boolean) {
                boolean enabled = (Boolean) value;
                if (enabled && !item.isEnabled()) {
                    item.setEnabled(true);
                }
                item.setDefaultContentView(enabled);
            }

            if (col == getColumnIdx(PropertyLayoutPanel.COL_INSPECTOR_VIEW)
                    && value instanceof Boolean) {
                boolean enabled = (Boolean) value;
                if (enabled && !item.isEnabled()) {
                    item.setEnabled(true);
                }
                item.setDefaultInspectorView(enabled);
            }

            if (col == getColumnIdx(PropertyLayoutPanel.COL_AVAILABLE)
                    && value instanceof Boolean) {
                item.setEnabled(((Boolean) value));
            }

            this.fireTableRowsUpdated(row, row);
        }

        public synchronized int getRowCount() {
            return getData().size();
        }

    }

    /**
     * Acts as both renderer and editor for the action column, showing a panel with Import and
     * Export buttons. The JTextField passed to super only satisfies DefaultCellEditor's
     * constructor; editorComponent is then pointed at the panel.
     */
    private class ActionCellEditor extends DefaultCellEditor implements
            TableCellRenderer {

        private JPanel container = new JPanel(new GridBagLayout());

        private JButton importButton;

        private JButton exportButton;

        private JTable table;

        public ActionCellEditor() {

            super(new JTextField());
            this.container.setOpaque(true);
            // DefaultCellEditor returns editorComponent from getTableCellEditorComponent, so
            // replacing it makes the panel appear in the cell.
            this.editorComponent = container;
            Action importAction = new ImportAction();
            Action exportAction = new ExportAction();
            importButton = new JButton(importAction);
            exportButton = new JButton(exportAction);
            Font originalFont = importButton.getFont();

            // Both buttons use a 9-point version of their normal font.
            Font newFont = originalFont.deriveFont(9f);
            importButton.setFont(newFont);
            exportButton.setFont(newFont);

            Border border = BorderFactory.createLineBorder(Color.darkGray, 1);

            importButton.setBorder(border);
            exportButton.setBorder(border);

            GridBagConstraints gc = new GridBagConstraints();
            gc.insets = new Insets(0, 3, 0, 0);
            this.container.add(importButton, gc);
            this.container.add(exportButton, gc);

        }

        /**
         * Renders by building the editor component and then applying the row's selection or normal
         * colors, so the painted cell looks like the live editor.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component cellEditorComponent = getTableCellEditorComponent(table,
                    value, isSelected, row, column);
            if (isSelected) {
                cellEditorComponent.setForeground(table
                        .getSelectionForeground());
                cellEditorComponent.setBackground(table
                        .getSelectionBackground());
            } else {
                cellEditorComponent.setForeground(table.getForeground());
                cellEditorComponent.setBackground(table.getBackground());
            }
            return cellEditorComponent;

        }

        /**
         * Sets the panel's tooltip to the field's import file name and enables Export only when
         * the field has a value list; the colors are always the table's selection colors here.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {

            JComponent cellEditorComponent = (JComponent) super
                    .getTableCellEditorComponent(table, value, isSelected, row,
                            column);
            cellEditorComponent.setForeground(table.getSelectionForeground());
            cellEditorComponent.setBackground(table.getSelectionBackground());
            // Cleared first so a value that isn't a UserPropertyItem shows no tooltip left from a
            // previous row.
            cellEditorComponent.setToolTipText(null);
            if (value instanceof UserPropertyItem) {
                UserPropertyItem item = (UserPropertyItem) value;
                cellEditorComponent.setToolTipText(item.getImportFileName());
                exportButton.setEnabled(item.getValueNode() != null);
            }
            return cellEditorComponent;

        }

        /**
         * Captures the table from the first event's source, which the Import and Export actions
         * later need; it returns true for any event, so a single click starts editing and that
         * click can reach a button.
         */
        @Override
        public boolean isCellEditable(EventObject e) {
            if (table == null) {
                table = (JTable) e.getSource();
            }
            return true;
        }

        /**
         * After a mouse click, editing stops at once unless the click landed on an enabled button,
         * so a click on empty panel space or on a disabled Export button doesn't leave the editor
         * open.
         */
        @Override
        public boolean shouldSelectCell(EventObject e) {
            boolean b = super.shouldSelectCell(e);
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                Component c = SwingUtilities.getDeepestComponentAt(table, me
                        .getX(), me.getY());

                if (c instanceof JButton) {
                    if (!c.isEnabled()) {
                        fireEditingStopped();
                    }
                } else {
                    fireEditingStopped();
                }
            }
            return b;
        }

        @Override
        public Component getComponent() {
            return this.container;
        }

        private class ImportAction extends AbstractAction {

            public ImportAction() {
                super(
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel$ActionCellEditor$ImportAction.Name"));
            }

            /**
             * Stops editing before opening the dialog, then takes the selected row's
             * UserPropertyItem from the model list; the ImportDialogWorker constructor shows the
             * file chooser.
             */
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
                Object value = customTableModel.getUserProperties().get(
                        table.getSelectedRow());
                if (value instanceof UserPropertyItem) {
                    new ImportDialogWorker((UserPropertyItem) value).start();
                } else {
                    throw new AssertionError(
                            "Action called on non UserPropertyItem");
                }

            }

        }

        private class ExportAction extends AbstractAction {
            public ExportAction() {
                super(
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel$ActionCellEditor$ExportAction.Name"));
            }

            /**
             * Reads the selected row's item through the action column, which returns the
             * UserPropertyItem itself.
             */
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
                Object value = table
                        .getValueAt(
                                table.getSelectedRow(),
                                table
                                        .getColumn(
                                                PropertyLayoutPanel.COL_ACTION)
                                        .getModelIndex());
                if (value instanceof UserPropertyItem) {

                    new ExportDialogWorker((UserPropertyItem) value).start();

                } else {
                    throw new AssertionError(
                            "Action called on non UserPropertyItem");
                }

            }

        }

    }

    /**
     * Imports a field's value list from an XML file: the constructor shows the file chooser,
     * construct sends the file to the project with SetCustomAttributeValuesCommand, and finished
     * stores the resulting ValueNode and file name on the item.
     */
    private class ImportDialogWorker extends AvidSwingWorker<Pair<ValueNode, String>> {
        private final UserPropertyItem userPropertyItem;

        private boolean canceled;

        private File importFile;

        public ImportDialogWorker(UserPropertyItem attributeItem) {

            this.userPropertyItem = attributeItem;

            // The dialog is shown while constructing, before start; canceled is true when the user
            // backs out or no file is chosen.
            this.canceled = showDialog();

        }

        private boolean showDialog() {
            JFileChooser fd = new JFileChooser(FileSystemView.getFileSystemView());
            fd
                    .setDialogTitle(AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel$ImportDialogWorker.Title"));
            fd.setDialogType(JFileChooser.OPEN_DIALOG);
            fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fd.setMultiSelectionEnabled(false);
            if (PropertyLayoutPanel.lastOpenedImportDirectory != null) {
                fd
                        .setCurrentDirectory(PropertyLayoutPanel.lastOpenedImportDirectory);
            }
            // Offers directories, so the user can navigate, and readable files whose names end in
            // .xml in any letter case.
            fd.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory()
                            || (f.canRead() && f.getName().toLowerCase()
                                    .endsWith(".xml"));
                }

                public String getDescription() {
                    return "xml";
                }

            });

            int result = fd.showOpenDialog(PropertyLayoutPanel.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                this.importFile = fd.getSelectedFile();
                // Remembers the chosen file's folder for the next import dialog in any panel.
                PropertyLayoutPanel.lastOpenedImportDirectory = this.importFile
                        .getParentFile();
                return importFile == null;
            }
            return true;
        }

        /**
         * Returns null when canceled. Otherwise the pair holds the ValueNode read back from the
         * property node and the stored custom values file name; when no file name is stored the
         * ValueNode is null as well.
         */
        @Override
        public Pair<ValueNode, String> construct() throws Exception {

            if (this.canceled) {
                return null;
            }

            PropertyNode propertyNode = this.userPropertyItem.getPropertyNode();
            SetCustomAttributeValuesCommand cmd = SetCustomAttributeValuesCommand
                    .create();
            // Asks the command to normalize the XML it imports.
            cmd.setNormalizeXml(true);
            cmd.execute(propertyNode, this.importFile.toURI());
            String fileName = propertyNode.properties().getString(
                    PropertyNode.CUSTOM_VALUES_FILE_KEY);
            return new Pair<ValueNode, String>(
                    (fileName != null) ? CustomAttributeUtilities
                            .getValueNode(propertyNode) : null, fileName);
        }

        /**
         * Applies the pair to the item and fires a structure change, which redraws the whole
         * table; with auto-created columns off, the custom table keeps its columns.
         */
        @Override
        public void finished() {

            if (this.canceled) {
                return;
            }
            Pair<ValueNode, String> pair = get();
            this.userPropertyItem.setValueNode(pair.getFirst());
            this.userPropertyItem.setImportFileName(pair.getSecond());
            customTableModel.fireTableStructureChanged();

        }

        /**
         * NoValidCustomAttributeValueException is shown through
         * ShowMessageDialogInvoker.handleSuccess with its localized message; every other exception
         * goes to the default handler.
         */
        @Override
        protected void handleException(Throwable ex) {
            if (ex instanceof NoValidCustomAttributeValueException) {
                ShowMessageDialogInvoker.handleSuccess(
                        PropertyLayoutPanel.this, ex.getLocalizedMessage());
            } else {
                super.handleException(ex);
            }
        }
    }

    /**
     * Exports a field's value list to an XML file: the constructor shows the save dialog and
     * construct writes the values through GetCustomAttributeValuesCommand; finished does nothing
     * beyond its cancel check.
     */
    private class ExportDialogWorker extends AvidSwingWorker<Node> {
        private final UserPropertyItem userPropertyItem;

        private boolean canceled;

        private File exportFile;

        public ExportDialogWorker(UserPropertyItem attributeItem) {

            this.userPropertyItem = attributeItem;

            this.canceled = showDialog();

        }

        /**
         * Same dialog steps as ImportDialogWorker.showDialog, but as a save dialog whose folder is
         * remembered separately.
         */
        private boolean showDialog() {
            JFileChooser fd = new JFileChooser(FileSystemView.getFileSystemView());
            fd
                    .setDialogTitle(AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.PropertyLayoutPanel$ExportDialogWorker.Title"));
            fd.setDialogType(JFileChooser.SAVE_DIALOG);
            fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fd.setMultiSelectionEnabled(false);
            if (PropertyLayoutPanel.lastOpenedExportDirectory != null) {
                fd
                        .setCurrentDirectory(PropertyLayoutPanel.lastOpenedExportDirectory);
            }
            // Unlike the import filter, no readability check is made.
            fd.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory()
                            || f.getName().toLowerCase().endsWith(".xml");
                }

                public String getDescription() {
                    return "xml";
                }

            });

            int result = fd.showSaveDialog(PropertyLayoutPanel.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                this.exportFile = fd.getSelectedFile();
                PropertyLayoutPanel.lastOpenedExportDirectory = this.exportFile
                        .getParentFile();
                return exportFile == null;
            }
            return true;
        }

        /**
         * Returns null in every case; a failing command surfaces as an exception from construct.
         */
        @Override
        public Node construct() throws Exception {

            if (this.canceled) {
                return null;
            }

            GetCustomAttributeValuesCommand cmd = GetCustomAttributeValuesCommand
                    .create();
            cmd.execute(this.userPropertyItem.getPropertyNode(),
                    this.exportFile.toURI());

            return null;
        }

        @Override
        public void finished() {

            if (this.canceled) {
                return;
            }

        }

    }

}
