/*
 * Provides a settings tab for editing which file extensions map to each MIME type and which
 * command class handles each verb for a MIME type. The upper table lists MIME types and their
 * extensions, and the lower table lists the verbs of the selected type. Selecting a MIME type
 * builds a fresh command table model, which listens to the user command map and reloads when it
 * changes. Each cell edit, creation or deletion writes into the user maps and stores them at once.
 * Entries that come only from the default maps are shown greyed out and cannot be edited.
 */
package net.lorrerel.GUI.activation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.naming.NamingException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.dialogs.SettingsTab;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.table.FocusAwareCellRenderer;
import net.lorrerel.GUI.table.TableBackgroundPainter;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.activation.ComplexCommandInfo;
import net.lorrerel.common.activation.DefaultingCommandMap;
import net.lorrerel.common.activation.MutableCommandMap;
import net.lorrerel.common.activation.MutableMimetypesFileTypeMap;
import net.lorrerel.common.activation.ScannableMimetypesFileTypeMap;
import net.lorrerel.common.jndi.JNDIUtilities;
import net.lorrerel.common.l10n.Localizations;
import net.lorrerel.platform.PlatformManager;
import net.roydesign.ui.ApplicationDialog;

/**
 * This panel is used to edit the command map. There is a MIME type table and a command table for every selected MIME type. Both tables
 * are editable.
 *
 */
public class CommandMapEditPanel extends SettingsTab {
    private static final long serialVersionUID = 1L;
    /**
     * Prefix of the localization keys that translate a command class name for display; the text
     * after a '|' in the translation is what gets shown.
     */
    protected static final String NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_CLAZZ_ = "net.lorrerel.GUI.activation.CommandMapEditPanel.CommandTableModel.clazz-";
    /**
     * Prefix of the localization keys that translate a command verb, such as the key ending in
     * "command-view", into display text.
     */
    protected static final String NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_COMMAND_ = "net.lorrerel.GUI.activation.CommandMapEditPanel.CommandTableModel.command-";
    protected static final String NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_HELP_ = "net.lorrerel.GUI.activation.CommandMapEditPanel.help";
    /**
     * Configuration subtree whose children each name one command class and, optionally, the verbs
     * it may serve; the constructor reads it into the commands map.
     */
    private static final String CCCONF = "net.lorrerel.GUI.activation.commands";
    /**
     * Computed once when the class loads and shared by every browse button, in both the cell
     * editor and the command edit dialog.
     */
    protected static final Icon browseIcon = RendererUtilities.createRenderedImageIcon(PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, 16));
    /**
     * Fixed verbs offered in the command combo box of the edit dialog, in the order they are
     * listed.
     */
    private static final Object[] COMMANDS = {"preview", "view", "edit", "diff", "merge", "explore"};
    /**
     * Maps a command class name to its allowed verbs, or to null when configuration gives no
     * verbs; ClassComboBox treats null or empty as allowed for every verb.
     */
    private final Map commands = new HashMap();
    protected MutableCommandMap commandMap;
    protected CommandMap defaultCommandMap;
    protected MutableMimetypesFileTypeMap fileTypeMap;
    protected ScannableMimetypesFileTypeMap defaultFileTypeMap;
    protected JTable mimeTypeTable;
    protected JTable commandTable;
    protected AbstractAction newMimeTypeAction = new NewMimeTypeAction();
    protected AbstractAction deleteMimeTypeAction = new DeleteMimeTypeAction();
    protected AbstractAction newCommandAction = new NewCommandAction();
    protected AbstractAction deleteCommandAction = new DeleteCommandAction();

    /**
     * Creates a new <code>CommandMapEditPanel</code>.
     * 
     * @param commandMap
     *            the user command map
     * @param defaultCommandMap
     *            the default command map
     * @param fileTypeMap
     *            the user mime type mapping
     * @param defaultFileTypeMap
     *            the default mime type mapping
     */
    public CommandMapEditPanel(MutableCommandMap commandMap, CommandMap defaultCommandMap, MutableMimetypesFileTypeMap fileTypeMap,
            ScannableMimetypesFileTypeMap defaultFileTypeMap) {
        // The four maps are assigned before the configuration is read and before initComponents,
        // because the table models built there read them right away.
        this.commandMap = commandMap;
        this.defaultCommandMap = defaultCommandMap;
        this.fileTypeMap = fileTypeMap;
        this.defaultFileTypeMap = defaultFileTypeMap;
        try {
            Configuration configuration = Configuration.getInstance();
            // Holding the configuration's monitor keeps the child names and their values
            // consistent while they are read one after another.
            synchronized (configuration) {
                for (String name : JNDIUtilities.listNames(configuration.getRootContext(), CCCONF)) {
                    // For a child named x, the keys read are CCCONF + ".x.class" and CCCONF +
                    // ".x.verbs"; a verbs value of "view,edit" becomes the array {"view", "edit"}.
                    String base = CCCONF + '.' + name;
                    String clazz = configuration.getString(base + ".class");
                    String verbs = configuration.getString(base + ".verbs", null);
                    if (verbs != null && verbs.length() > 0) {
                        commands.put(clazz, verbs.split(","));
                    }
                    else {
                        // A missing or empty verbs entry stores null, so that class is listed for
                        // every verb.
                        commands.put(clazz, null);
                    }
                }
            }
        }
        catch (NamingException e) {
            // After a naming failure the commands map keeps any entries read so far, and the panel
            // is still built.
            Log.write(e);
            ShowMessageDialogInvoker.handleException(this, e);
        }
        initComponents();
    }

    /**
     * Stacks the MIME type panel above the command panel; the MIME type panel must come first
     * because createCommandMapPanel reads the row height of mimeTypeTable.
     */
    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel mimeTypeWrapper = new JPanel(new BorderLayout());
        mimeTypeWrapper.setOpaque(false);
        mimeTypeWrapper.setBorder(new EmptyBorder(5, 5, 5, 5));
        mimeTypeWrapper.add(createMimeTypePanel());
        this.add(mimeTypeWrapper);
        JPanel commandMapWrapper = new JPanel(new BorderLayout());
        commandMapWrapper.setOpaque(false);
        commandMapWrapper.setBorder(new EmptyBorder(5, 5, 5, 5));
        commandMapWrapper.add(createCommandMapPanel());
        this.add(commandMapWrapper);
    }

    private JPanel createMimeTypePanel() {
        JPanel mimeTypePanel = new JPanel(new GridBagLayout());
        mimeTypePanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.mimeTypes")));
        mimeTypePanel.setOpaque(false);
        // The model is registered with the user file type map so that changes stored there rebuild
        // the rows; removeNotify unregisters it again.
        MimetypeTableModel mimeTypeTableModel = new MimetypeTableModel();
        fileTypeMap.addPropertyChangeListener(mimeTypeTableModel);
        mimeTypeTable = new JTable(mimeTypeTableModel);
        mimeTypeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting a MIME type is what fills the command table, so the lower table stays empty
        // until a row is chosen.
        mimeTypeTable.getSelectionModel().addListSelectionListener(new MimeTypeSelectionListener());
        mimeTypeTable.addFocusListener(new MimeTypeFocusListener());
        mimeTypeTable.setRowHeight(mimeTypeTable.getRowHeight() + 3);
        mimeTypeTable.getTableHeader().setReorderingAllowed(false);
        MimetypeCellRenderer renderer = new MimetypeCellRenderer();
        mimeTypeTable.setDefaultRenderer(Object.class, renderer);
        mimeTypeTable.setDefaultRenderer(String.class, renderer);
        // The extension column gets a single-click text editor whose border is borrowed from a
        // combo box so the edit field looks like an input control.
        DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
        editor.setClickCountToStart(1);
        ((JComponent) editor.getComponent()).setBorder(new JComboBox().getBorder());
        mimeTypeTable.getColumnModel().getColumn(1).setCellEditor(editor);
        JScrollPane scrollPane = new JScrollPane();
        TableBackgroundPainter.assign(scrollPane, mimeTypeTable);
        scrollPane.setPreferredSize(new Dimension(400, 100));
        mimeTypeTable.getColumnModel().getColumn(0).setPreferredWidth(180);
        mimeTypeTable.getColumnModel().getColumn(1).setPreferredWidth(220);
        mimeTypeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Two stacked rows, New and Delete, next to the table; the grid bag cell below adds a note
        // spanning both columns.
        JPanel buttons = new JPanel(new GridLayout(2, 1, 4, 4));
        buttons.setOpaque(false);
        JButton newMimeTypeButton = new JButton(newMimeTypeAction);
        JButton deleteMimeTypeButton = new JButton(deleteMimeTypeAction);
        newMimeTypeButton.setOpaque(false);
        deleteMimeTypeButton.setOpaque(false);
        buttons.add(newMimeTypeButton);
        buttons.add(deleteMimeTypeButton);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.ipadx = 0;
        gc.ipady = 0;
        mimeTypePanel.add(scrollPane, gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.NONE;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.ipadx = 0;
        gc.ipady = 0;
        mimeTypePanel.add(buttons, gc);
        String s = GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.disabled1");
        JLabel label = new JLabel(s);
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 2;
        gc.anchor = GridBagConstraints.NORTHWEST;
        mimeTypePanel.add(label, gc);
        return mimeTypePanel;
    }

    /**
     * Builds the command table without a model; MimeTypeSelectionListener sets a model and its
     * column editors when a MIME type is selected.
     */
    private JPanel createCommandMapPanel() {
        JPanel commandPanel = new JPanel(new GridBagLayout());
        commandPanel.setOpaque(false);
        commandPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.commands")));
        commandTable = new JTable();
        commandTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        commandTable.getSelectionModel().addListSelectionListener(new CommandMapSelectionListener());
        commandTable.addFocusListener(new CommandMapFocusListener());
        CommandMapCellRenderer renderer = new CommandMapCellRenderer();
        commandTable.setDefaultRenderer(Object.class, renderer);
        commandTable.setDefaultRenderer(String.class, renderer);
        // Uses the MIME type table's row height, which already includes its extra 3 pixels, so
        // command rows end up 3 pixels taller than the MIME rows.
        commandTable.setRowHeight(mimeTypeTable.getRowHeight() + 3);
        commandTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane scrollPane = new JScrollPane();
        TableBackgroundPainter.assign(scrollPane, commandTable);
        scrollPane.setPreferredSize(new Dimension(400, 100));
        // The grid has three rows while only two buttons are added, so the buttons keep the same
        // size as in the MIME type panel but take a smaller share of the height.
        JPanel buttons = new JPanel(new GridLayout(3, 1, 4, 4));
        buttons.setOpaque(false);
        JButton newCommandButton = new JButton(newCommandAction);
        JButton deleteCommandButton = new JButton(deleteCommandAction);
        newCommandButton.setOpaque(false);
        deleteCommandButton.setOpaque(false);
        buttons.add(newCommandButton);
        buttons.add(deleteCommandButton);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.ipadx = 0;
        gc.ipady = 0;
        commandPanel.add(scrollPane, gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.NONE;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.ipadx = 0;
        gc.ipady = 0;
        commandPanel.add(buttons, gc);
        String s = GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.disabled2");
        JLabel label = new JLabel(s);
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 2;
        gc.insets = new Insets(4, 4, 0, 4);
        gc.anchor = GridBagConstraints.NORTHWEST;
        commandPanel.add(label, gc);
        // A second note goes directly under the first; the zero top and bottom insets keep the two
        // labels close together.
        gc.gridy = 2;
        gc.insets = new Insets(0, 4, 4, 4);
        s = GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.disabled3");
        label = new JLabel(s);
        commandPanel.add(label, gc);
        return commandPanel;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#removeNotify()
     */
    @Override
    public void removeNotify() {
        // Detaches both table models from the maps they listen to, so the maps stop updating
        // models of a panel that has been taken off screen.
        TableModel tableModel = this.mimeTypeTable.getModel();
        if (tableModel instanceof PropertyChangeListener) {
            this.fileTypeMap.removePropertyChangeListener((PropertyChangeListener) tableModel);
        }
        tableModel = this.commandTable.getModel();
        if (tableModel instanceof PropertyChangeListener) {
            this.commandMap.removePropertyChangeListener((PropertyChangeListener) tableModel);
        }
        super.removeNotify();
    }

    /*
     * (non-Javadoc)
     * @see net.lorrerel.GUI.dialogs.SettingsTab#getTitle()
     */
    @Override
    public String getTitle() {
        return GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.title");
    }

    /*
     * (non-Javadoc)
     * @see net.lorrerel.GUI.dialogs.SettingsTab#onCancel(javax.swing.JDialog)
     */
    @Override
    public boolean onCancel(JDialog dialog) {
        // Every edit has already been stored when it was made, so there is nothing to roll back
        // and the dialog may always close.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see net.lorrerel.GUI.dialogs.SettingsTab#onOk(javax.swing.JDialog)
     */
    @Override
    public boolean onOk(JDialog dialog) {
        // A cell still being edited has not reached setValueAt; stopping the editor commits and
        // stores its value before the dialog closes.
        if (this.mimeTypeTable.isEditing()) {
            this.mimeTypeTable.getCellEditor(this.mimeTypeTable.getEditingRow(), this.mimeTypeTable.getEditingColumn()).stopCellEditing();
        }
        if (this.commandTable.isEditing()) {
            this.commandTable.getCellEditor(this.commandTable.getEditingRow(), this.commandTable.getEditingColumn()).stopCellEditing();
        }
        return true;
    }

    /**
     * @return the command combo box
     */
    static JComboBox getCommandComboBox() {
        // The combo box is not editable, so the user picks one of the fixed verbs; the renderer
        // and editor show translated verb names while the items stay the raw verbs.
        JComboBox commandComboBox = new JComboBox(COMMANDS);
        commandComboBox.setEditable(false);
        commandComboBox.setRenderer(new MyListCellRenderer());
        commandComboBox.setEditor(new MyCommandComboBoxEditor());
        return commandComboBox;
    }

    /**
     * Checks if the named class has a constructor which takes a <code>String</code> argument.
     * 
     * @param clazz
     *            class name
     * @return true if <code>clazz</code> has a constructor which takes a <code>String</code> argument
     */
    static boolean hasStringCTor(String clazz) {
        // Class.forName also runs the class's static initializers; any Exception, including a
        // NullPointerException for a null name or a missing class, yields false.
        boolean hasStringCTor = false;
        try {
            Class stringCTorTest = Class.forName(clazz);
            stringCTorTest.getConstructor(new Class[] {String.class});
            hasStringCTor = true;
        }
        catch (Exception e) {
        }
        return hasStringCTor;
    }

    /**
     * Loads the command table for the selected MIME type.
     */
    class MimeTypeSelectionListener implements ListSelectionListener {
        /**
         * Runs on each selection change of the MIME type table and swaps in a command model for
         * the newly selected type.
         */
        public void valueChanged(ListSelectionEvent e) {
            // The pending edit is committed first, while the old model is still installed, so the
            // value goes to the MIME type it was typed for.
            if (commandTable.isEditing()) {
                commandTable.getCellEditor(commandTable.getEditingRow(), commandTable.getEditingColumn()).stopCellEditing();
            }
            TableModel tableModel = commandTable.getModel();
            if (tableModel instanceof PropertyChangeListener) {
                // The old command model stops listening to the user command map before it is
                // replaced.
                commandMap.removePropertyChangeListener((PropertyChangeListener) tableModel);
            }
            int i = mimeTypeTable.getSelectedRow();
            String mimetype = null;
            if (i >= 0) {
                mimetype = (String) mimeTypeTable.getValueAt(i, 0);
                CommandMapTableModel commandTableModel = new CommandMapTableModel(mimetype);
                commandMap.addPropertyChangeListener(commandTableModel);
                // setModel recreates the table's columns from the new model, which drops earlier
                // renderers, editors and widths, so all of them are set again right after.
                commandTable.setModel(commandTableModel);
                commandTable.getColumnModel().getColumn(0).setPreferredWidth(70);
                commandTable.getColumnModel().getColumn(0).setCellRenderer(new CommandMapCellRenderer());
                commandTable.getColumnModel().getColumn(1).setCellRenderer(new CommandMapCellRenderer());
                // Column 1 is edited through a class combo box; CommandMapSelectionListener
                // refills its items for the verb of the selected row.
                ClassComboBox classComboBox = new ClassComboBox();
                DefaultCellEditor editor = new DefaultCellEditor(classComboBox);
                editor.setClickCountToStart(1);
                commandTable.getColumnModel().getColumn(1).setCellEditor(editor);
                commandTable.getColumnModel().getColumn(1).setPreferredWidth(130);
                editor = new ParamsCellEditor();
                commandTable.getColumnModel().getColumn(2).setCellEditor(editor);
                commandTable.getColumnModel().getColumn(2).setPreferredWidth(200);
                commandTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            }
            else {
                // With no selection an empty model is installed, which has no rows and no columns.
                commandTable.setModel(new DefaultTableModel());
            }
            // Delete is allowed only for a type present in the user file type map; the check
            // short-circuits, so a null mimetype is never looked up.
            deleteMimeTypeAction.setEnabled(i >= 0 && fileTypeMap.getMimetypes().contains(mimetype));
            newCommandAction.setEnabled(i >= 0);
        }
    }

    /**
     * Used to set the enabled state of the delete MIME type action.
     */
    class MimeTypeFocusListener implements FocusListener {
        /**
         * Enables Delete for the MIME type table when a row is selected and disables command
         * deletion, so that the Delete buttons follow the table that has focus.
         */
        public void focusGained(FocusEvent e) {
            if (mimeTypeTable.getSelectedRow() >= 0) {
                deleteMimeTypeAction.setEnabled(true);
            }
            deleteCommandAction.setEnabled(false);
        }

        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * Used to set the enabled state of the delete command action.
     */
    class CommandMapSelectionListener implements ListSelectionListener {
        /**
         * Delete is enabled only for a selected row whose verb is defined in the user command map;
         * rows that come only from the defaults cannot be deleted.
         */
        public void valueChanged(ListSelectionEvent e) {
            int i = commandTable.getSelectedRow();
            boolean validCommand = i >= 0;
            if (i >= 0) {
                // The cast holds because the empty DefaultTableModel has no rows, so a selected
                // row only exists while a CommandMapTableModel is installed.
                validCommand = ((CommandMapTableModel) commandTable.getModel()).isSpecificCommand(i);
            }
            deleteCommandAction.setEnabled(validCommand);
            if (i >= 0) {
                // Refills the class combo box with the classes allowed for this verb and selects
                // the row's current class, before the user opens the editor.
                String command = (String) commandTable.getValueAt(i, 0);
                DefaultCellEditor editor = (DefaultCellEditor) commandTable.getColumnModel().getColumn(1)
                        .getCellEditor();
                ((ClassComboBox) editor.getComponent()).setCommand(command, (String) commandTable.getValueAt(i, 1));
            }
        }
    }

    /**
     * Used to set the enabled state of the delete command action.
     */
    class CommandMapFocusListener implements FocusListener {
        /**
         * Enables command deletion whenever a row is selected, without the isSpecificCommand check
         * the selection listener applies, and disables MIME type deletion.
         */
        public void focusGained(FocusEvent e) {
            if (commandTable.getSelectedRow() >= 0) {
                deleteCommandAction.setEnabled(true);
            }
            deleteMimeTypeAction.setEnabled(false);
        }

        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * Table model for the MIME type table.
     */
    class MimetypeTableModel extends AbstractTableModel implements PropertyChangeListener {
        /**
         * Rows are the sorted MIME types of the default file type map; column 0 is the type and
         * column 1 its extensions.
         */
        private static final long serialVersionUID = 1L;
        private String[] mimeTypes;
        /**
         * Column headers are read as a list of localized strings; getColumnName indexes it by
         * column.
         */
        private String[] columnNames = Localizations.getStrings(GuiLocalization.getInstance(),
                "net.lorrerel.GUI.activation.CommandMapEditPanel.MimeTypeTableModel.columnNames");

        /**
         * Creates a new <code>MimetypeTableModel</code>.
         */
        MimetypeTableModel() {
            update();
        }

        /**
         * Called by the user file type map this model is registered with; any change rebuilds the
         * whole row list.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            update();
        }

        /**
		 * Updates the mime type table.
		 */
        private void update() {
            // The rows always come from defaultFileTypeMap, whatever map fired the change, and are
            // sorted so that the row order is stable.
            Set mimeTypesSet = defaultFileTypeMap.getMimetypes();
            mimeTypes = (String[]) mimeTypesSet.toArray(new String[mimeTypesSet.size()]);
            Arrays.sort(mimeTypes);
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return 2;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public int getRowCount() {
            return mimeTypes.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return mimeTypes[rowIndex];
                case 1:
                    // Extensions are sorted and joined: {"txt", "text"} gives the list [text,
                    // txt], whose toString with the brackets removed shows "text, txt".
                    List list = new ArrayList(defaultFileTypeMap.getMimetypeFileTypeMappings(mimeTypes[rowIndex]));
                    if (list.size() > 0) {
                        Collections.sort(list);
                        String s = list.toString();
                        return s.substring(1, s.length() - 1);
                    }
            }
            // Reached for column 1 when the type has no extensions and for any other column.
            return "";
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the extension column is editable, and only for types the user file type map has
            // mappings for, empty ones included.
            if (columnIndex == 1) {
                String mimetype = mimeTypes[rowIndex];
                if (fileTypeMap.getMimetypeFileTypeMappings(mimetype) != null) {
                    return true;
                }
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Splits the typed text on spaces, commas, semicolons, dots and asterisks, so "*.txt,
            // .text" becomes {"txt", "text"}; the set drops repeated extensions.
            HashSet set = new HashSet();
            StringTokenizer st = new StringTokenizer((String) aValue, " ,;.*");
            while (st.hasMoreTokens()) {
                set.add(st.nextToken());
            }
            // No table event is fired here; the row refreshes only when update runs after the user
            // file type map notifies this model.
            fileTypeMap.setMimetypeFileMappings(mimeTypes[rowIndex], set);
            try {
                fileTypeMap.store();
            }
            catch (Exception e) {
                ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e);
            }
        }
    }

    /**
     * Cell renderer for the MIME type table.
     */
    class MimetypeCellRenderer extends FocusAwareCellRenderer {
        private static final long serialVersionUID = 1L;
        /**
         * All renderers share one NonShadedLabelUI instance, so disabled rows paint in a gray
         * derived from the background instead of an embossed style.
         */
        private NonShadedLabelUI labelUI = (NonShadedLabelUI) NonShadedLabelUI.createUI(this);

        MimetypeCellRenderer() {
            setUI(labelUI);
            // A null background lets the label take its background from its parent unless it is
            // set again.
            setBackground(null);
        }

        /**
         * Sets the enabled state according to the MIME type.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The parent renderer sets text and colors first; the enabled state is then set from
            // column 0 of the same row.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String mimetype = (String) table.getValueAt(row, 0);
            // Types missing from the user file type map come only from the defaults and render
            // disabled, in the computed gray.
            setEnabled(fileTypeMap.getMimetypes().contains(mimetype));
            return this;
        }
    }

    /**
     * A <code>LabelUI</code> which doesn't paint disabled text in shadowed color but instead paints it in a gray derived from the
     * background color.
     */
    static class NonShadedLabelUI extends BasicLabelUI {
        /**
         * A single shared UI instance; paintColor is set again in each paint call, just before the
         * label is drawn.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Maps a background color to its computed gray; the map is static and entries are never
         * removed.
         */
        private static HashMap colorCache = new HashMap();
        protected static NonShadedLabelUI myLabelUI = new NonShadedLabelUI();
        private Color paintColor;

        /**
         * Prevent instantiation from outside.
         */
        private NonShadedLabelUI() {
            super();
        }

        /**
         * Sets <code>paintColor</code> to the disabled text color for <code>c</code>.
         * 
         * @param c
         *            <code>Color</code> for which to compute the disabled color variant
         */
        private final void setPaintColor(Color c) {
            // A cache hit returns at once; the assignment inside the condition also sets
            // paintColor for this paint.
            if ((this.paintColor = (Color) colorCache.get(c)) != null) {
                return;
            }
            int rgb = c.getRGB();
            float[] hsbValues = new float[3];
            hsbValues = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsbValues);
            // Brightness (0 to 1) becomes a gray level: a white background gives 255, which is
            // above 178, so it becomes 178; a brightness of 0.2 gives 51, which becomes 72 after
            // dividing by 0.7.
            int gray = (int) (hsbValues[2] * 255f);
            if (gray > 178) {
                gray = (int) (gray * 0.7f);
            }
            else {
                // Levels up to 178 divided by 0.7 reach at most 254, so the result always fits in
                // one color byte.
                gray = (int) (gray / 0.7f);
            }
            // Keeps the alpha byte of the background and puts the same gray level in the red,
            // green and blue bytes.
            rgb = (rgb & 0xFF000000) | (gray << 16) | (gray << 8) | (gray << 0);
            this.paintColor = new Color(rgb);
            colorCache.put(c, this.paintColor);
        }

        /**
         * Returns the single <code>ComponentUI</code> instance shared by all components using this UI.
         * 
         * @param c
         *            unused but specified for compatibility
         * @return the shared <code>NonShadedLabelUI</code> instance.
         */
        public static ComponentUI createUI(JComponent c) {
            // Every caller gets the same instance, whatever component it passes.
            return myLabelUI;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicLabelUI#paint(java.awt.Graphics, javax.swing.JComponent)
         */
        @Override
        public void paint(Graphics g, JComponent c) {
            // The gray is recomputed or fetched from the cache for each component's own background
            // right before painting, because the shared instance serves labels with different
            // backgrounds.
            setPaintColor(c.getBackground());
            super.paint(g, c);
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicLabelUI#paintDisabledText(javax.swing.JLabel, java.awt.Graphics, java.lang.String, int,
         * int)
         */
        @Override
        protected final void paintDisabledText(JLabel label, Graphics g, String s, int textX, int textY) {
            // Draws the disabled text once, in the computed gray, still underlining the mnemonic
            // character if there is one.
            int accChar = label.getDisplayedMnemonicIndex();
            g.setColor(this.paintColor);
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, s, accChar, textX, textY);
        }
    }

    /**
     * Lets the user create a new MIME type.
     */
    class NewMimeTypeAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Creates a new <code>NewMimeTypeAction</code>.
         */
        NewMimeTypeAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.new"));
            putValue(Action.SHORT_DESCRIPTION,
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.NewMimeTypeAction.description"));
        }

        public void actionPerformed(ActionEvent event) {
            // Open editors in both tables are committed first so that their values are stored
            // before new entries are added.
            if (mimeTypeTable.isEditing()) {
                mimeTypeTable.getCellEditor(mimeTypeTable.getEditingRow(), mimeTypeTable.getEditingColumn()).stopCellEditing();
            }
            if (commandTable.isEditing()) {
                commandTable.getCellEditor(commandTable.getEditingRow(), commandTable.getEditingColumn()).stopCellEditing();
            }
            String newMimeType = createMimeType();
            if (newMimeType != null && newMimeType.length() > 0) {
                try {
                    // Constructing a MimeType only checks the syntax; a parse failure is shown to
                    // the user and nothing is changed.
                    new MimeType(newMimeType);
                    // The new type starts with an empty extension set, which makes it editable in
                    // the MIME type table.
                    fileTypeMap.setMimetypeFileMappings(newMimeType, Collections.EMPTY_SET);
                    fileTypeMap.store();
                    // The type is also added to the command map with a null verb and a null class;
                    // both maps are then stored.
                    commandMap.addCommand(newMimeType, null, null);
                    commandMap.store();
                }
                catch (MimeTypeParseException e) {
                    ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e, null);
                }
                catch (Exception e) {
                    Log.write(e);
                    ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e);
                }
            }
        }

        /**
         * Shows a text prompt dialog and returns a mime type or <code>null</code>.
         */
        private String createMimeType() {
            // The OkCancelPanel is passed as the only option, so it replaces the pane's own
            // buttons; OK starts disabled until the input looks like a MIME type.
            OkCancelPanel okCancelPane = new OkCancelPanel();
            okCancelPane.setOkButtonEnabled(false);
            final JOptionPane pane = new JOptionPane(
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.NewMimeTypeAction.dialog.message"),
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new Object[] {okCancelPane}, null);
            // Asking for input makes the JOptionPane create its text field, which findChildOfClass
            // then finds among the pane's children.
            pane.setWantsInput(true);
            pane.setSelectionValues(null);
            pane.setInitialSelectionValue(null);
            final JDialog dialog = pane.createDialog(CommandMapEditPanel.this, GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.activation.CommandMapEditPanel.NewMimeTypeAction.dialog.title"));
            pane.setInitialValue(null);
            final JTextField textField = (JTextField) findChildOfClass(pane, JTextField.class);
            if (textField != null) {
                textField.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(null);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(null);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        // The pattern needs at least one character on each side of a slash:
                        // "text/plain" passes, "text/" and "/plain" do not.
                        boolean valid = textField.getText().matches(".+/.+");// check for one slash..
                        okCancelPane.setOkButtonEnabled(valid);
                    }
                });
            }
            okCancelPane.addOkCancelPanelListener(new OkCancelPanelListener() {
                public void okButtonPressed(OkCancelPanelEvent evt) {
                    // Setting the input value and disposing the dialog ends the modal show call
                    // below.
                    pane.setInputValue(textField.getText());
                    dialog.dispose();
                }

                public void cancelButtonPressed(OkCancelPanelEvent evt) {
                    pane.setInputValue(null);
                    // Clearing the text makes the read after the dialog closes return an empty
                    // string, which becomes null.
                    textField.setText(null);
                    dialog.dispose();
                }
            });
            dialog.setModal(true);
            dialog.show();
            // The text is read after the modal dialog closes; cancel cleared it, and closing the
            // window or Escape sets the pane's value, so those yield null.
            String newMimeType = pane.getValue() == JOptionPane.UNINITIALIZED_VALUE ? textField.getText() : null;
            // An empty answer counts as no answer, so the caller does nothing.
            if (newMimeType != null && newMimeType.length() == 0) {
                newMimeType = null;
            }
            return newMimeType;
        }

        /**
         * Searches depth first, in component order, and returns the first component that is an
         * instance of the class, or null when none is found.
         */
        private Object findChildOfClass(Container container, Class theClass) {
            for (int i = 0; i < container.getComponentCount(); i++) {
                Component component = container.getComponent(i);
                if (theClass.isInstance(component)) {
                    return component;
                }
                if (component instanceof Container) {
                    Object o = findChildOfClass((Container) component, theClass);
                    if (o != null) {
                        return o;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Deletes a MIME type.
     */
    class DeleteMimeTypeAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Creates a new <code>DeleteMimeTypeAction</code>.
         */
        DeleteMimeTypeAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.delete"));
            putValue(Action.SHORT_DESCRIPTION,
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteMimeTypeAction.description"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            // Uses the selected row; the action is only enabled while a row is selected.
            String mimeType = (String) mimeTypeTable.getValueAt(mimeTypeTable.getSelectedRow(), 0);
            // A return value of 0 is JOptionPane.YES_OPTION; any other answer or closing the
            // dialog leaves everything unchanged.
            if (0 == JOptionPane.showConfirmDialog(CommandMapEditPanel.this,
                    MessageFormat.format(
                            GuiLocalization.getInstance().getString(
                                    "net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteMimeTypeAction.dialog.message"), mimeType),
                    GuiLocalization.getInstance()
                            .getString("net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteMimeTypeAction.dialog.title"),
                    JOptionPane.YES_NO_OPTION)) {
                // Both maps are changed in memory first; if storing then fails, the error is shown
                // but the in-memory removal stays.
                fileTypeMap.setMimetypeFileMappings(mimeType, null);
                commandMap.removeMimeType(mimeType);
                try {
                    fileTypeMap.store();
                    commandMap.store();
                }
                catch (Exception e) {
                    ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e);
                }
            }
        }
    }

    /**
     * This table model implementation is used to construct a table with columns for the verbs, their configured commands and command
     * arguments of a certain MIME type. It uses the command map and the default command map.
     */
    class CommandMapTableModel extends AbstractTableModel implements PropertyChangeListener {
        private static final long serialVersionUID = 1L;
        /**
         * Read by NewCommandAction and DeleteCommandAction to learn which MIME type the table
         * shows.
         */
        String mimeType;
        private String[] commandVerbs;
        /**
         * A DefaultingCommandMap built over the user command map; it is the middle step in the
         * lookup order of getValueAt and the basis of isInUserMap.
         */
        private DefaultingCommandMap dcm;
        private String[] columnNames;

        /**
         * Creates a new <code>CommandMapTableModel</code>.
         * 
         * @param mimeType
         *            the MIME type for which the table model should be created.
         */
        CommandMapTableModel(String mimeType) {
            this.mimeType = mimeType;
            this.dcm = new DefaultingCommandMap(commandMap);
            this.columnNames = Localizations.getStrings(GuiLocalization.getInstance(),
                    "net.lorrerel.GUI.activation.CommandMapEditPanel.CommandTableModel.columnNames");
            update();
        }

        /**
         * Registered with the user command map by MimeTypeSelectionListener, so every stored
         * change rebuilds the verb list.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            update();
        }

        /**
         * Updates the command map table information of the corresponding MIME type.
         */
        private void update() {
            // The TreeSet merges the verbs of both maps, sorted and without duplicates: user
            // {edit} with default {view, edit} gives rows edit and view.
            Set commandVerbSet = new TreeSet();
            CommandInfo[] commandInfos = commandMap.getAllCommands(mimeType);
            for (int i = 0; i < commandInfos.length; i++) {
                commandVerbSet.add(commandInfos[i].getCommandName());
            }
            commandInfos = defaultCommandMap.getAllCommands(mimeType);
            for (int i = 0; i < commandInfos.length; i++) {
                commandVerbSet.add(commandInfos[i].getCommandName());
            }
            commandVerbs = (String[]) commandVerbSet.toArray(new String[commandVerbSet.size()]);
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return 3;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public int getRowCount() {
            return commandVerbs.length;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only verbs defined in the user map can be edited: the class always, and the
            // arguments only when that class has a String constructor.
            if (isSpecificCommand(rowIndex)) {
                if (columnIndex == 1) {
                    return true;
                }
                if (columnIndex == 2) {
                    return hasStringCTor((String) getValueAt(rowIndex, 1));
                }
            }
            return false;
        }

        /**
         * Checks if the command specified by the text in the row given by <code>rowIndex</code> is contained in the user command map.
         * If the command is contained in the user command map all command information belonging to its command name is in the user
         * command map.
         * 
         * @param rowIndex
         *            the row index of the row for which it should be checked if all its command information is specified in the user
         *            command map.
         * @return true if all command information belonging to the specified commands name is located in the user command map.
         */
        protected boolean isSpecificCommand(int rowIndex) {
            String commandVerb = commandVerbs[rowIndex];
            // True when the user command map itself has an entry for this verb and MIME type.
            return commandMap.getCommand(mimeType, commandVerb) != null;
        }

        /**
         * Checks if the command specified by the text in the row given by <code>rowIndex</code> is contained in the user command map.
         * If the command is contained in the user command map only some parts of the command information may be specified by it.
         * 
         * @param rowIndex
         *            the row index of the row for which it should be checked if only parts are specified in the user command map.
         * @return true if only parts of the commands name are located in the user command map.
         */
        protected boolean isInUserMap(int rowIndex) {
            String commandVerb = commandVerbs[rowIndex];
            // Asks the DefaultingCommandMap wrapped around the user map; the cell renderer uses
            // this to tint rows that are not specific.
            return dcm.getCommand(mimeType, commandVerb) != null;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // A negative row gives an empty string for every column.
            if (rowIndex >= 0) {
                String commandVerb = commandVerbs[rowIndex];
                if (columnIndex == 0) {
                    return commandVerb;
                }
                // Lookup order is user map, then the defaulting map, then the default map, so user
                // entries win over the defaults.
                CommandInfo commandInfo = commandMap.getCommand(mimeType, commandVerb);
                if (commandInfo == null) {
                    commandInfo = dcm.getCommand(mimeType, commandVerb);
                }
                if (commandInfo == null) {
                    commandInfo = defaultCommandMap.getCommand(mimeType, commandVerb);
                }
                switch (columnIndex) {
                    case 1:
                        return commandInfo.getCommandClass();
                    case 2:
                        // The class must be exactly ComplexCommandInfo; any other CommandInfo,
                        // subclasses included, shows an empty argument cell.
                        if (commandInfo.getClass() == ComplexCommandInfo.class) {
                            return ((ComplexCommandInfo) commandInfo).getArguments();
                        }
                }
            }
            return "";
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The stored value is the class name, optionally followed by a space and the
            // arguments, built from the edited cell and the current row values.
            String command = (String) getValueAt(rowIndex, 0);
            String clazz = (String) (columnIndex == 1 ? aValue : getValueAt(rowIndex, 1));
            // Arguments are kept only if the class takes a String and is unchanged: editing
            // arguments of a.B to "x" stores "a.B x", while switching the class to c.D stores
            // "c.D" with no arguments.
            if (hasStringCTor(clazz) && clazz.equals(getValueAt(rowIndex, 1))) {
                clazz += ' ' + (String) (columnIndex == 2 ? aValue : getValueAt(rowIndex, 2));
            }
            // No table event is fired here; the row refreshes when the user map notifies the model
            // after the change.
            commandMap.addCommand(mimeType, command, clazz);
            try {
                commandMap.store();
            }
            catch (Exception e) {
                ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e);
            }
        }
    }

    /**
     * Lets the user create or edit a command for the selected MIME type.
     */
    class NewCommandAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        NewCommandAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.newEdit"));
            putValue(Action.SHORT_DESCRIPTION,
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.NewCommandAction.description"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            // Does nothing until a MIME type is selected, because only then is a
            // CommandMapTableModel installed.
            if (commandTable.getModel() instanceof CommandMapTableModel) {
                if (commandTable.isEditing()) {
                    commandTable.getCellEditor(commandTable.getEditingRow(), commandTable.getEditingColumn()).stopCellEditing();
                }
                String mimeType = ((CommandMapTableModel) commandTable.getModel()).mimeType;
                int n = commandTable.getSelectedRow();
                // With no row selected the dialog opens with the combo box's first verb, and the
                // empty string is what gets removed before the new command is added.
                String command = "";
                if (n >= 0) {
                    command = (String) commandTable.getValueAt(n, 0);
                }
                Dialog parentDialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class,
                        CommandMapEditPanel.this);
                CommandEditDialog dialog = new CommandEditDialog(parentDialog, mimeType, command);
                // go blocks until the modal dialog closes; the map changes only after OK with both
                // a verb and a class, and the old verb's entry is removed so that renaming a verb
                // replaces it.
                if (dialog.go() && dialog.getCommand().length() > 0 && dialog.getParameter().length() > 0) {
                    commandMap.removeCommand(mimeType, command);
                    commandMap.addCommand(mimeType, dialog.getCommand(), dialog.getParameter());
                }
                try {
                    // Stores in every case, including after cancel, when nothing has changed.
                    commandMap.store();
                }
                catch (Exception e) {
                    ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e);
                }
            }
        }
    }

    /**
     * Deletes a command from the command map.
     */
    class DeleteCommandAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Creates a new <code>DeleteCommandAction</code>.
         */
        DeleteCommandAction() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.delete"));
            putValue(Action.SHORT_DESCRIPTION,
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteCommandAction.description"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            // The selection mode allows only one row, but each selected row is handled.
            int[] selectedRows = commandTable.getSelectedRows();
            if (selectedRows.length > 0 && commandTable.getModel() instanceof CommandMapTableModel) {
                String mimeType = ((CommandMapTableModel) commandTable.getModel()).mimeType;
                if (0 == JOptionPane.showConfirmDialog(CommandMapEditPanel.this,
                        GuiLocalization.getInstance().getString(
                                "net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteCommandAction.dialog.message"),
                        GuiLocalization.getInstance()
                                .getString("net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteCommandAction.dialog.title"),
                        JOptionPane.YES_NO_OPTION)) {
                    // The editor is stopped only after the user confirms, so a pending edit is
                    // still stored before the entry is removed.
                    if (commandTable.isEditing()) {
                        commandTable.getCellEditor(commandTable.getEditingRow(), commandTable.getEditingColumn()).stopCellEditing();
                    }
                    for (int i = 0; i < selectedRows.length; i++) {
                        String command = (String) commandTable.getValueAt(selectedRows[i], 0);
                        commandMap.removeCommand(mimeType, command);
                    }
                    try {
                        commandMap.store();
                    }
                    catch (Exception e) {
                        ShowMessageDialogInvoker.handleException(CommandMapEditPanel.this, e);
                    }
                }
            }
        }
    }

    /**
     * A <code>BasicComboBoxEditor</code> implementation that translates the content on-the-fly with
     * the help of the properties command-xxx.
     */
    static class MyCommandComboBoxEditor extends BasicComboBoxEditor {
        /**
         * Raw verb last passed to setItem; getItem maps the displayed translation back to it.
         */
        private String internalValue;

        @Override
		public Object getItem() {
			// If the shown text equals the translation of the stored verb, the raw verb is
			// returned: with "view" translated as "View", getItem gives back "view".
			if (super.getItem().equals(
					GuiLocalization.getInstance().getString(
							NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_COMMAND_
									+ this.internalValue))) {
				return this.internalValue;
			}
			return super.getItem();
        }

        @Override
        public void setItem(Object value) {
            // The raw verb is kept before translating, because the combo box model holds raw
            // verbs, not display text.
            this.internalValue = (String) value;
            try {
				String translation = GuiLocalization.getInstance().getString(
						NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_COMMAND_
								+ value);
                value = translation;
            }
            catch (MissingResourceException ex) {
            }
            // Shows the translation, or the raw value when the lookup throws
            // MissingResourceException.
            super.setItem(value);
        }
    }

    /**
     * A <code>JComboBox</code> subclass for class editing which translates the class shown by special properties.
     */
    class ClassComboBox extends JComboBox {
        private static final long serialVersionUID = 1L;

        ClassComboBox() {
            super();
            setEditable(false);
            setRenderer(new MyListCellRenderer());
            setEditor(new MyClassComboBoxEditor());
            // Starts with every configured class listed, before any verb is chosen.
            setCommand(null, null);
        }

        /**
         * Loads appropriate items into the combo box model according to the given command.
         * 
         * @param commandName
         *            command name, may be <code>null</code>
         * @param selectedItem
         *            the item to be selected
         */
        void setCommand(String commandName, String selectedItem) {
            ArrayList list = new ArrayList();
            // With classes {A: no verbs, B: [view], C: [edit]} and verb "view", the list is A and
            // B; the order follows the HashMap's keys.
            Iterator i = commands.keySet().iterator();
            while (i.hasNext()) {
                String clazz = (String) i.next();
                if (commandName == null) {
                    list.add(clazz);
                    continue;
                }
                String[] verbs = (String[]) commands.get(clazz);
                if (verbs == null || verbs.length == 0 || Arrays.asList(verbs).contains(commandName)) {
                    list.add(clazz);
                }
            }
            // Replacing the model hides an open popup, so its visibility is read first and
            // restored afterward.
            boolean isPopupVisible = isPopupVisible();
            DefaultComboBoxModel model = new DefaultComboBoxModel((list.toArray()));
            // The item is selected on the new model before it is installed, so the box shows it at
            // once; a class missing from the list is still set as the selection.
            model.setSelectedItem(selectedItem);
            setModel(model);
            setPopupVisible(isPopupVisible);
        }
    }

    /**
     * This <code>BasicComboBoxEditor</code> translates the selected class item.
     */
    static class MyClassComboBoxEditor extends BasicComboBoxEditor {
        /**
         * The raw class name last set; getItem returns it when the editor still shows its
         * translation.
         */
        private String clazz;

        private String translation;

        @Override
		public Object getItem() {

            // Maps the displayed text back to the class name when the user has not changed it.
            if (super.getItem().equals(this.translation)) {
                return this.clazz;
            }
            return super.getItem();
        }

        @Override
        public void setItem(Object value) {
            this.clazz = (String) value;
            this.translation = getClazzTranslation(this.clazz);
            // The editor shows the translated class while the model keeps raw class names.
            super.setItem(this.translation);
        }

        /**
         * Translates a class name according to properties.
         * 
         * @param className
         *            the class name to be translated
         * @return the translation if there is one or <code>className</code> otherwise
         */
		private String getClazzTranslation(String className) {
			String value = className;
			try {
				String tempTranslation = GuiLocalization.getInstance()
						.getString(
								NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_CLAZZ_
										+ value);
				// A translation "Label|Shown" is cut after the first '|', giving "Shown"; a
				// translation without '|' is used whole.
				int n = tempTranslation.indexOf('|');
				if (n >= 0) {
					tempTranslation = tempTranslation.substring(n + 1);
				}
				value = tempTranslation;
			} catch (MissingResourceException ex) {
			}
			return value;
		}
    }

    /**
     * <code>ClassComboBox</code> list cell renderer. Translates the class for human readability.
     */
    static class MyListCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        /*
         * (non-Javadoc)
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean,
         * boolean)
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // Tries the verb key first and then the class key, so one renderer serves both the
            // verb and the class combo boxes.
            String v = null;
            try {
				v = GuiLocalization.getInstance().getString(
						NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_COMMAND_
								+ value);
                value = v;
            }
            catch (MissingResourceException ex) {
            }
            // The class lookup uses the value after the verb step, which is the verb's translation
            // when that lookup succeeded.
            try {
				v = GuiLocalization.getInstance().getString(
						NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_CLAZZ_
								+ value);
				int n = v.indexOf('|');
                if (n >= 0) {
                    v = v.substring(n + 1);
                }
                value = v;
            }
            catch (MissingResourceException ex) {
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Lets the user edit the command and the command arguments.
     */
    class CommandEditDialog extends JDialog implements ItemListener {
        private static final long serialVersionUID = 1L;
        private String mimeType;
        protected JComboBox command;
        protected ClassComboBox clazz;
        /**
         * Holds the arguments passed to the class's String constructor; it is only enabled when
         * the selected class has one.
         */
        protected JTextField target = new JTextField(40);
        private JButton browseButton;
        private JEditorPane helpPane = new JEditorPane("text/html", "");
        /**
         * Set only by ok, so closing the window or pressing cancel leaves it false.
         */
        private boolean withOk = false;

        /**
         * Creates a new <code>CommandEditDialog</code>.
         * 
         * @param owner
         *            the parent dialog
         * @param mimeType
         *            the MIME type for which to edit the command
         * @param commandName
         *            the command name or an empty string
         */
        CommandEditDialog(Dialog owner, String mimeType, String commandName) {
            super(owner,
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.CommandEditDialog.title"),
                    true);
            this.mimeType = mimeType;
            // The verb is chosen first because it decides which classes the class combo box lists.
            command = getCommandComboBox();
            if (commandName.length() > 0) {
                command.setSelectedItem(commandName);
            }
            // Reads back the actual selection, which is the first verb when commandName was empty
            // or is not one of the listed verbs.
            commandName = (String) command.getSelectedItem();
            clazz = new ClassComboBox();
            clazz.setCommand(commandName, null);
            clazz.addItemListener(this);
            // The browse button exists before setTargetState, which enables or disables it.
            browseButton = new JButton(new BrowseAction(this.target));
            // Default class and arguments are filled in before the layout is built; setTargetState
            // then sets the enabled states and the help text.
            setCommandParams(commandName);
            setTargetState();
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            this.pack();
            this.setResizable(false);
            DialogUtilities.setLocationRelativeTo(this, owner);
        }

        /**
         * Retrieves the command.
         * 
         * @return the command name
         */
        String getCommand() {
            return (String) command.getSelectedItem();
        }

        /**
         * Retrieves the parameters for the specified command.
         * 
         * @return the parameters for the specified command
         */
        String getParameter() {
            // Joins class and arguments: class a.B with target "x" gives "a.B x"; with the target
            // disabled or empty it gives "a.B".
            String param = (String) clazz.getSelectedItem();
            if (param == null) {
                // An empty result makes NewCommandAction leave the map unchanged.
                return "";
            }
            if (target.isEnabled()) {
                param += " " + target.getText();
            }
            return param.trim();
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged(ItemEvent event) {
            // Runs when the class selection changes, so the target field and help text follow the
            // new class.
            setTargetState();
        }

        /**
         * Sets the command parameters represented by the class name (<code>clazz</code> combo box).
         * 
         * @param commandName
         *            command name for which the mapping is required
         */
        protected void setCommandParams(String commandName) {
            String clazzString = null;
            String targetString = "";
            // Defaults come only from the default command map, so a verb defined only by the user
            // falls back to the first listed class.
            CommandInfo commandInfo = defaultCommandMap.getCommand(mimeType, commandName);
            if (commandInfo != null) {
                clazzString = commandInfo.getCommandClass();
                if (commandInfo instanceof ComplexCommandInfo) {
                    targetString = ((ComplexCommandInfo) commandInfo).getArguments();
                }
            }
            if (clazzString != null) {
                // With a default class, that class is selected; otherwise the first listed class,
                // or no class when the list is empty.
                clazz.setSelectedItem(clazzString);
            }
            else if (clazz.getItemCount() > 0) {
                clazz.setSelectedIndex(0);
            }
            else {
                clazz.setSelectedItem(null);
            }
            target.setText(targetString);
        }

        /**
         * Sets the target state according to the selected class.
         */
        protected void setTargetState() {
            String clazzName = (String) clazz.getSelectedItem();
            // The target field and browse button are enabled only for a class that has a String
            // constructor; a null class counts as not having one.
            boolean hasStringCTor = hasStringCTor(clazzName);
            target.setEnabled(hasStringCTor);
            browseButton.setEnabled(hasStringCTor);
            String help = null;
            String platformhelp = null;
            if (clazzName != null) {
                try {
					// A general help text keyed by class name, followed by platform help keyed by
					// platform, verb and class, or by platform and class when there is no
					// verb-specific text.
					help = GuiLocalization.getInstance().getString(
							NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_HELP_
									+ '-' + clazzName);
                }
                catch (MissingResourceException me) {
                    // do nothing
                }
				String platform = PlatformManager.getGenericOSFlavor();
                try {
					platformhelp = GuiLocalization.getInstance().getString(
							NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_HELP_
									+ '.' + platform + '-'
									+ this.command.getSelectedItem() + '-'
									+ clazzName);
                }
                catch (MissingResourceException e) {
                    // do nothing
                }
                if (platformhelp == null) {
                    try {
						platformhelp = GuiLocalization.getInstance()
								.getString(
										NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_HELP_
												+ '.' + platform + '-'
												+ clazzName);
					} catch (MissingResourceException me) {
                        // do nothing
                    }
                }
            }
            // The general and platform texts are joined when both exist; if neither exists the
            // help pane is hidden.
            if (help == null) {
                help = platformhelp;
            }
            else if (platformhelp != null) {
                help += platformhelp;
            }
            if (help != null) {
                Font font = UIManager.getFont("InfoTextField.font");
                // Prepends an HTML body and font tag so the help uses the font and size of the
                // look and feel's info text field.
                String prefix = "<body leftmargin=0><font face=\"" + font.getName() + "\" style=\"font-size: "
                        + font.getSize() + "pt\">";
                help = prefix + help;
                helpPane.setText(help);
                helpPane.revalidate();
                helpPane.setVisible(true);
            }
            else {
                helpPane.setVisible(false);
            }
            // The dialog is packed again because the help pane may have appeared, disappeared or
            // changed its text, which changes the dialog's size.
            this.revalidate();
            this.pack();
            this.pack();
            this.repaint();
        }

        /**
         * Initializes the panel including the layout.
         */
        private void initComponents() {
            // Builds a grid with rows for the verb, the class, the help text, and the target field
            // with its browse button, and puts OK and Cancel below it.
            getContentPane().setLayout(new BorderLayout());
            JPanel p = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridy = 0;
            gbc.insets = new Insets(0, 0, 4, 0);
            JLabel label = new JLabel(
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.CommandEditDialog.command"));
            label.setBorder(new EmptyBorder(0, 0, 0, 14));
            p.add(label, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            p.add(command, gbc);
            // Choosing another verb refills the class list, reloads the default class and
            // arguments, and updates the target state and help, in that order.
            command.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    String commandName = (String) command.getSelectedItem();
                    clazz.setCommand(commandName, null);
                    setCommandParams(commandName);
                    setTargetState();
                }
            });
            // Enter in a combo editor clicks the default button later, after the combo box has
            // finished handling the event.
            ActionListener comboBoxEnterHandler = new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            getRootPane().getDefaultButton().doClick();
                        }
                    });
                }
            };
            command.getEditor().addActionListener(comboBoxEnterHandler);
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 1;
            label = new JLabel(
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.CommandEditDialog.class"));
            label.setBorder(new EmptyBorder(0, 0, 0, 14));
            p.add(label, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            p.add(clazz, gbc);
            clazz.getEditor().addActionListener(comboBoxEnterHandler);
            helpPane.setEditable(false);
            helpPane.setEnabled(true);
            helpPane.setOpaque(false);
            helpPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 1;
            gbc.gridwidth = 3;
            p.add(helpPane, gbc);
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 3;
            label = new JLabel(
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.CommandEditDialog.target"));
            label.setBorder(new EmptyBorder(0, 0, 0, 14));
            p.add(label, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // The very large weight gives the target field nearly all extra width, next to the
            // browse button, whose weight is 1.
            gbc.weightx = 9999;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(0, 0, 0, 0);
            p.add(this.target, gbc);
            Insets targetBorderInsets = this.target.getBorder().getBorderInsets(this.target);
            // The browse button is made square, as tall as the text field plus its top border
            // inset.
            int size = this.target.getPreferredSize().height + targetBorderInsets.top;
            this.browseButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, CommandEditDialog.this);
                    FileDialog chooser = new FileDialog(frame);
                    if (chooser.getFile() != null) {
                        target.setText("\"" + chooser.getFile() + "\"");
                    }
                }
            });
            gbc.gridx = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 1;
            gbc.insets = new Insets(0, 2, 0, -1);
            this.browseButton.setPreferredSize(new Dimension(size, size));
            p.add(this.browseButton, gbc);
            p.setBorder(new EmptyBorder(7, 7, 7, 7));
            getContentPane().add(p, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new BorderLayout());
            // The OK and Cancel panel's fire methods are overridden so the buttons call ok and
            // cancel on this dialog.
            buttons.add(new OkCancelPanel() {
                private static final long serialVersionUID = 1L;

                @Override
                public void fireOkButtonPressed() {
                    CommandEditDialog.this.ok();
                }

                @Override
                public void fireCancelButtonPressed() {
                    CommandEditDialog.this.cancel();
                }
            }, BorderLayout.EAST);
            buttons.setBorder(new EmptyBorder(0, 0, 7, 7));
            getContentPane().add(buttons, BorderLayout.SOUTH);
        }

        /**
         * Shows the dialog.
         * 
         * @return true if the user hit the ok button
         */
        boolean go() {
            // The dialog is modal, so setVisible blocks until ok, cancel or closing the window
            // disposes it.
            this.setVisible(true);
            return this.withOk;
        }

        /**
         * Called by the ok button
         */
        void ok() {
            this.withOk = true;
            // withOk is set before dispose so that go returns true after the blocking setVisible
            // ends.
            dispose();
        }

        /**
         * Called by the cancel button.
         */
        void cancel() {
            dispose();
        }
    }

    /**
     * Renders the cells of the command table, translating command names and classes.
     */
    static class CommandMapCellRenderer extends FocusAwareCellRenderer {
        private static final long serialVersionUID = 1L;

        /**
         * Creates a new <code>CommandMapCellRenderer</code>.
         */
        CommandMapCellRenderer() {
            // Uses the shared NonShadedLabelUI so disabled rows paint in the computed gray.
            setUI(NonShadedLabelUI.createUI(this));
            setBackground(null);
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean,
         * boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            String v = null;
        	// Column 0 shows the translated verb and column 1 the class translation after any '|';
        	// a missing key keeps the raw value.
        	if (column == 0) {
                try {
					v = GuiLocalization.getInstance().getString(
							NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_COMMAND_
									+ value);
                    value = v;
                }
                catch (MissingResourceException ex) {
                }
			}
			if (column == 1) {
				try {
					v = GuiLocalization.getInstance().getString(
							NET_NXN_GUI_ACTIVATION_COMMANDMAPEDITPANEL_COMMANDTABLEMODEL_CLAZZ_
									+ value);
					int n = v.indexOf('|');
					if (n >= 0) {
						v = v.substring(n + 1);
					}
					value = v;
				} catch (MissingResourceException ex) {
				}
			}
            // The renderer is reused for every cell, so the background is reset to the table's
            // before the state of the previous cell can leak into this one.
            super.setBackground(table.getBackground());
            setOpaque(true);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            CommandMapTableModel model = (CommandMapTableModel) table.getModel();
            // Rows not defined in the user map render disabled; those the defaulting map still
            // finds get a background mixed from table and selection colors, unless selected.
            if (!model.isSpecificCommand(row)) {
                setEnabled(false);
                if (model.isInUserMap(row) && !isSelected) {
                    Color background = table.getBackground();
                    Color selectionBackground = table.getSelectionBackground();
                    setBackground(getBlendedColor(background, selectionBackground));
                }
            }
            else {
                setEnabled(true);
            }
            return this;
        }

        /**
         * Returns the color representing 2/3 of <code>c1</code> and 1/3 of <code>c2</code>.
         * 
         * @param c1
         *            first color to mix
         * @param c2
         *            second color to mix
         * @return the resulting mixed color
         */
        private static Color getBlendedColor(Color c1, Color c2) {
            // Weights c1 twice and c2 once: white (255,255,255) with (0,0,255) gives
            // (170,170,255); integer division rounds down.
            int red = (2 * c1.getRed() + c2.getRed()) / 3;
            int green = (2 * c1.getGreen() + c2.getGreen()) / 3;
            int blue = (2 * c1.getBlue() + c2.getBlue()) / 3;
            return new Color(red, green, blue);
        }
    }

    /**
     * This cell editor shows a text field for editing the command parameters.
     */
    static class ParamsCellEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        private JPanel panel = new JPanel();
        private JButton button;

        /**
         * Creates a new <code>ParamsCellEditor</code>.
         */
        ParamsCellEditor() {
            super(new JTextField());
            setClickCountToStart(1);
            panel.setLayout(new BorderLayout());
            // The text field stays the editor component whose value DefaultCellEditor reads back,
            // while the panel shown in the cell adds a browse button beside it.
            panel.add(editorComponent, BorderLayout.CENTER);
            button = new JButton(new BrowseAction((JTextField) getComponent()));
            // Sized exactly to the icon so the button takes as little room from the cell as
            // possible.
            button.setPreferredSize(new Dimension(browseIcon.getIconWidth(), browseIcon.getIconHeight()));
            panel.add(button, BorderLayout.EAST);
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
         */
        @Override
        public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // The button takes the text field's background so the edited cell looks like one
            // field.
            button.setBackground(editorComponent.getBackground());
            return panel;
        }
    }

    /**
     * Lets the user browse for a file.
     */
    static class BrowseAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        /**
         * Receives the chosen path; the same action works for the cell editor and the edit dialog.
         */
        private JTextField textField;

        /**
         * Creates a new <code>BrowseAction</code>.
         * 
         * @param textField
         *            the text field to drop the result in
         */
        BrowseAction(JTextField textField) {
            super();
            this.textField = textField;
            putValue(SMALL_ICON, browseIcon);
        }

        public void actionPerformed(ActionEvent event) {
            // Finds the nearest Frame above the button to own the file dialog; the result can be
            // null if there is none.
            Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, (Component) event.getSource());
            String title = GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.CommandMapEditPanel.FileDialog.title");
            try {
                FileDialog dialog = new ApplicationDialog(parent, title);
                // Blocks until the user picks a file or cancels; both directory and file must be
                // set to count as a choice.
                dialog.show();
                if (dialog.getDirectory() != null && dialog.getFile() != null) {
                    File selectedFile = new File(dialog.getDirectory(), dialog.getFile());
                    // The absolute path is wrapped in double quotes so a path containing spaces
                    // stays one argument.
                    textField.setText("\"" + selectedFile.getAbsolutePath() + '\"');
                }
            }
            catch (final Throwable ex) {
                // Any failure to create or show the file dialog, Errors included, is logged and
                // the text field is left unchanged.
                Log.writeError("File dialog could not be openend.");
                Log.write(ex);
            }
        }
    }
}
