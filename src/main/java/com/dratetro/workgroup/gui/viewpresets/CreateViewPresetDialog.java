/*
 * A modal OK/Cancel dialog that asks for a name and a public flag for a new view preset of a
 * project. initContentPanel builds the list, name field and checkbox, then starts a background
 * load of the project's presets. When that load finishes, the list is filled, the public checkbox
 * is enabled for admins, and the current preset's name is suggested. OK stays enabled only while
 * the trimmed name is non-empty. On OK, a name matching an existing list entry (ignoring case)
 * asks for confirmation, and declining throws OperationVetoException. Callers read the result
 * through getPresetName and isPublic.
 */
package com.dratetro.workgroup.gui.viewpresets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.PublicResourceCheckBox;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Pair;

/**
 * This dialog is used to create user defined view presets.
 */
public class CreateViewPresetDialog extends AbstractOkCancelDialog {
    
    private JLabel nameLabel;
    private JTextField nameField;
    private JCheckBox isPublicCheckBox;
    /**
     * Holds either ViewPresetModelEntry objects or a single placeholder String when the project
     * has no presets; every reader checks with instanceof.
     */
    private JList presetList;
    private PresetListModel presetListModel;
    
    /**
     * Node whose presets are loaded in the background and whose admin state decides whether the
     * public checkbox is enabled.
     */
    private final ProjectNode projectNode;
    /**
     * Its name is compared case-insensitively with the loaded entries to pre-fill the name field.
     */
    private final ViewPreset currentPreset;
    
    private static final Logger LOG = Logger.getLogger(CreateViewPresetDialog.class.getName());
    
    /**
     * Component names set through setName, so the dialog and its parts can be found by name.
     */
    static final String DIALOG_NAME = "create.view.preset.dialog"; 
    static final String NAME_FIELD_NAME = "create.view.preset.dialog.name.textfield"; 
    static final String IS_PUBLIC_CHECKBOX_NAME = "create.view.preset.dialog.is.public.checkbox"; 
    static final String PRESET_LIST_NAME = "create.view.preset.dialog.preset.list"; 
    
    /**
     * Creates a new dialog instance.
     *
     * @param projectNode the project node whose presets are listed
     * @param currentPreset the currently used preset
     * @param parent the owner frame of this dialog
     * @param title the dialog title
     */
    public CreateViewPresetDialog(ProjectNode projectNode, ViewPreset currentPreset, Frame parent, String title) {
        // The null checks below run after super because Java requires the super call first;
        // setName is applied before the checks.
        super(parent, title);

        setName(DIALOG_NAME);
        
        if (projectNode == null) {
            throw new NullPointerException("projectNode");
        }
        
        if (currentPreset == null) {
            throw new NullPointerException("currentPreset");
        }
        
        this.projectNode = projectNode;
        this.currentPreset = currentPreset;
    }
    
    /**
     * @see AbstractOkCancelDialog#initContentPanel
     */
    protected void initContentPanel(JPanel contentPanel) {
        contentPanel.setLayout(new GridBagLayout());
        // Clearing the preferred size lets the layout and the pack call below size the panel from
        // its children.
        contentPanel.setPreferredSize(null);
        
        // The name starts empty, so OK starts disabled; the document listener below is what
        // enables it.
        setOkButtonEnabled(false);
        
        nameLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.viewpresets.CreateViewPresetDialog.label.name"));
        nameField = new JTextField();
        nameField.setName(NAME_FIELD_NAME);
        isPublicCheckBox = new PublicResourceCheckBox("", "");
        isPublicCheckBox.setName(IS_PUBLIC_CHECKBOX_NAME);
        // Kept disabled until the background load decides from the admin state and the matched
        // entry.
        isPublicCheckBox.setEnabled(false);
        
        presetListModel = new PresetListModel();
        presetList = new JList(presetListModel);
        presetList.setName(PRESET_LIST_NAME);
        presetList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                
                // Only real entries get the custom text, enabled state and public/private icon;
                // the placeholder String is drawn as plain text.
                if (value instanceof ViewPresetModelEntry) {
                    setEnabled(((ViewPresetModelEntry)value).isEditable());
                    
                    String text = ((ViewPresetModelEntry)value).getDisplayName();
                    setText(text);
                    
                    Icon icon = PublicResourceCheckBox.getResourceIcon(((ViewPresetModelEntry)value).isPublic());
                    setIcon(icon);
                }
                
                return this;
            }
        });
        
        presetList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Object value = presetList.getSelectedValue();
                
                // Clicking an entry copies its display name into the field; selecting the
                // placeholder String does nothing.
                if (value instanceof ViewPresetModelEntry) {
                    String name = ((ViewPresetModelEntry)value).getDisplayName();
                    updateNameField(name);
                }
           }
        });
        
        // Starts the asynchronous load before the list is added to the panel, so the list is empty
        // until finished runs.
        updatePresetList();
        
        final JScrollPane presetTableScrollPane = new JScrollPane(presetList);
        
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            private void setEnableState() {
                // Only the trimmed text is tested, so "  " keeps OK disabled. getPresetName still
                // returns the untrimmed text.
                setOkButtonEnabled(!"".equals(nameField.getText().trim()));
            }
            public void changedUpdate(DocumentEvent e) {
                setEnableState();
            }

            public void insertUpdate(DocumentEvent e) {
                setEnableState();
            }

            public void removeUpdate(DocumentEvent e) {
                setEnableState();
            }
        });
        
        /* layout everything */
        GridBagConstraints  gc = new GridBagConstraints();
        // This shared Insets instance is reused for the list and the label.
        final Insets leftInsets = new Insets(12, 12, 5, 5);

        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.anchor = GridBagConstraints.CENTER;
        gc.insets = leftInsets;
        gc.gridy = 0;
        // The list spans all three columns of row 0 and takes all spare space in both directions.
        gc.gridwidth = 3;
        contentPanel.add(presetTableScrollPane, gc);

        // Row 1 reuses this constraints object: label in column 0, name field in column 1,
        // checkbox in column 2. Later cells inherit fill and anchor from earlier ones.
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = leftInsets;
        gc.gridy = 1;
        gc.gridx = 0;
        contentPanel.add(nameLabel, gc);
        
        gc.gridx = 1;
        gc.weightx = 1.0;
        gc.insets = new Insets(12, 0, 5, 12);
        
        Dimension dim = nameField.getPreferredSize();
        // Only the width is fixed at 200, while the text field keeps its own preferred height.
        dim.width = 200;
        nameField.setPreferredSize(dim);
        contentPanel.add(nameField,  gc);
        
        // The checkbox
        gc.weightx = 0;
        // The checkbox inherits the insets (12, 0, 5, 12) set for the name field, and its weightx
        // of 0 gives all extra width to the field.
        gc.gridx = 2;
        contentPanel.add(isPublicCheckBox, gc);
        
        nameField.requestFocus();
        
        pack();
    }
    
    private void updateNameField(String text) {
        nameField.setText(text);
        nameField.requestFocus();
        // Selecting all the text lets the user type over a suggested name straight away.
        nameField.selectAll();
    }
    
    private void updatePresetList() {
        AvidSwingWorker task = new AvidSwingWorker() {
            // Loads the model and checks admin state off the event thread; any exception is
            // returned as the result so finished can tell failure from success.
            public Object construct() throws Exception {
                try {
                ViewPresetModel model = new ViewPresetModel();
                
                model.loadModel(projectNode);
                
                boolean isAdmin = JXDKUtilities.isCurrentUserAdmin(projectNode);
                
                // We return the model and the admin state
                return new Pair(model, isAdmin);
                } catch (Exception e) {
                    return e;
                }
            }

            // Runs on the event thread after construct(); get() rethrows nothing here, so construct()
            // hands back a failed load as its result.
            public void finished() {
                // On failure, the error is logged and shown, and the method returns with the list
                // empty and the checkbox disabled.
                Object result = get();
                if (result instanceof Exception) {
                    LOG.log(Level.WARNING, "Could not load the view presets", (Exception)result);
                    JOptionPane.showMessageDialog(CreateViewPresetDialog.this, result.toString(),
                        CreateViewPresetDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                // The model and the admin flag come back as a Pair, the Boolean autoboxed from
                // isAdmin in construct.
                ViewPresetModel model = (ViewPresetModel)((Pair)get()).getFirst();
                
                boolean isAdmin = (Boolean)((Pair)get()).getSecond();

                List presets = model.getEntries();
                
                // The admin state sets the default; a matching entry below overrides both the
                // enabled and selected state.
                isPublicCheckBox.setEnabled(isAdmin);
                isPublicCheckBox.setSelected(false);
                
                // With no presets, a localized placeholder String is the only list item, and it
                // never counts as a match in okAction.
                if (presets.size() == 0) {
                    presetListModel.addElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.noItems"));
                }
                
                Iterator iter = presets.iterator();
                while(iter.hasNext()) {
                    ViewPresetModelEntry entry = (ViewPresetModelEntry)iter.next();
                    
                    // Hidden entries are left out of the list, so okAction never asks about
                    // overwriting them.
                    if (entry.isVisible()) {
                        presetListModel.addElement(entry);
                        
                        // If the entry matches the current preset, suggest its name and take over its public state for a "save as"
                        if (entry.getDisplayName().equalsIgnoreCase(currentPreset.getName())) {
                            // Setting the text fires the document listener, so OK becomes enabled.
                            // If several entries match, the last one decides the checkbox.
                            // Non-toggleable entries leave it disabled and unselected.
                            updateNameField(currentPreset.getName());
                            isPublicCheckBox.setEnabled(entry.canTogglePublicState());
                            isPublicCheckBox.setSelected(entry.canTogglePublicState() ? entry.isPublic() : false);
                        }
                    }
                }
            }
        };
        
        task.start();
    }
    
    /**
     * @see AbstractOkCancelDialog#okAction
     */
    public boolean okAction() throws OperationVetoException {
        // The lookup ignores case but not surrounding spaces. Example: with "Default" listed,
        // typing "default" matches, but " Default" does not.
        ViewPresetModelEntry existingEntry = presetListModel.get(getPresetName());
        
        if (existingEntry != null)
        {
            final String messageTitle = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.viewpresets.CreateViewPresetDialog.okAction.message.saveAs");
            
            String messageString = null;
            
            // An editable match gets the replace question; a non-editable one gets the create-new
            // question.
            if (existingEntry.isEditable()) {
                messageString = GuiLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.gui.viewpresets.CreateViewPresetDialog.okAction.message.replace", new Object[]{getPresetName()});
            } else {
                messageString = GuiLocalization.getInstance().formatMessage(
                   "com.dratetro.workgroup.gui.viewpresets.CreateViewPresetDialog.okAction.message.newOne", new Object[]{getPresetName()});
            }
            
            if (JOptionPane.showConfirmDialog(this, messageString, messageTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                return true;
            }
            else {
                // Declining signals a veto to the caller instead of returning false.
                throw new OperationVetoException();
            }
        }
        
        // Everything ok, we return 
        return true;
    }
    
    /**
     * @return Returns the preset name which was entered by the user.
     */
    public String getPresetName() {
        // Returned exactly as typed, including any leading or trailing spaces.
        return nameField.getText();
    }
    
    /**
     * @return Returns true if the preset should be public, else false.
     */
    public boolean isPublic() {
        return isPublicCheckBox.isSelected();
    }
    
    private class PresetListModel extends DefaultListModel {
        
        /**
         * Overloads DefaultListModel.get(int) with a name lookup that returns the first entry
         * whose display name equals the name, ignoring case.
         */
        public ViewPresetModelEntry get(String name) {
            final int size = getSize();
            
            for(int idx = 0; idx < size; idx++) {
                Object value = get(idx);
                
                if (value instanceof ViewPresetModelEntry) {
                    if (((ViewPresetModelEntry)value).getDisplayName().equalsIgnoreCase(name)) {
                        return (ViewPresetModelEntry)value;
                    }
                }
            }
            
            // No match, or a null name (equalsIgnoreCase returns false for null), gives null; the
            // placeholder String is skipped.
            return null;
        }
    }
 
}
