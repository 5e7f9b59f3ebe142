/*
 * Builds the synchronize command's options as three groups, each a master checkbox with one
 * dependent control: check in with keep checked out, get latest with only existing files, and
 * handle files not in the database with a local file policy combo. An item listener on each master
 * enables its dependent only while the master is checked. updateOptions copies a
 * SynchronizeCommand into the controls and updateParam copies them back. The policy travels
 * through label/policy pairs in the combo, and NONE stands for an unchecked master box.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.JXDK.commands.SynchronizeCommand;
import net.lorrerel.JXDK.commands.SynchronizeCommand.LocalFileAction;

/**
 * The dialog for the synchronize command.
 *
 */
public final class SynchronizeDialog extends CommentCommandDialog {

	/** The check in box. */
	private JCheckBox checkInBox;
    /** The keep checked out box. */
    private JCheckBox keepCheckedOutBox;
    /** The get latest box. */
    private JCheckBox getLatestBox;
    /** The only files box. */
    private JCheckBox onlyFilesBox;
    /** The handle not db files box. */
    private JCheckBox handleNotDbFilesBox;
    /** The file handling box. */
    private JComboBox fileHandlingBox;

	/**
	 * Constructor.
	 * 
	 * @param action
	 *            The hosting action.
	 */
	public SynchronizeDialog(AbstractGUIAction action) {
		super(action);

		initBasicOptions();
	}

	/**
	 * Initializes basic options.
	 */
	private void initBasicOptions() {
		checkInBox = createLocalizedCheckbox("net.lorrerel.GUI.SynchronizeDialog.CheckInLabel.Text"); //$NON-NLS-1$
		keepCheckedOutBox = createLocalizedCheckbox("net.lorrerel.GUI.SynchronizeDialog.KeepCheckedOutLabel.Text"); //$NON-NLS-1$
		getLatestBox = createLocalizedCheckbox("net.lorrerel.GUI.SynchronizeDialog.GetLatestLabel.Text"); //$NON-NLS-1$
		onlyFilesBox = createLocalizedCheckbox("net.lorrerel.GUI.SynchronizeDialog.OnlyFilesAlreadyHaveLabel.Text"); //$NON-NLS-1$
        handleNotDbFilesBox = createLocalizedCheckbox("net.lorrerel.GUI.SynchronizeDialog.HandleFilesNotInDBLabel.Text"); //$NON-NLS-1$
        
		// A combo built from an array selects its first entry, the import-writable pair, so
		// getLocalFileAction always finds a selected item to cast.
		fileHandlingBox = new JComboBox(createPolicyData());
        fileHandlingBox.setEnabled(false);
        
        // The new checkboxes are unselected, so each dependent starts disabled. Any later
        // selection change fires the listener, including the setSelected calls made by
        // updateOptions.
        attachEnableStateHandler(checkInBox, keepCheckedOutBox);
        attachEnableStateHandler(getLatestBox, onlyFilesBox);
        attachEnableStateHandler(handleNotDbFilesBox, fileHandlingBox);
        
        // The order of adding is the visual order. Each dependent sits directly under its master,
        // indented 20 pixels by createIndentComponent, and a 20-pixel strut follows the last
        // group.
        addBasicOption(checkInBox);
        addBasicOption(createIndentComponent(keepCheckedOutBox));
        addBasicOption(getLatestBox);
        addBasicOption(createIndentComponent(onlyFilesBox));
        addBasicOption(handleNotDbFilesBox);
        addBasicOption(createIndentComponent(fileHandlingBox));
		addBasicOption(Box.createVerticalStrut(20));
	}
    
    private void attachEnableStateHandler(JCheckBox box, Component comp) {
        // The initial state is copied here because an item listener fires only on later changes,
        // not for the state a box already has.
        comp.setEnabled(box.isSelected());
        box.addItemListener(new ComponentEnableStateHandler(comp));
    }
    
    private Component createIndentComponent(Component comp) {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(20));
        box.add(comp);
        
        return box;
    }
    
	/** Returns a new "not selected" <code>JCheckBox</code>.
     * @param key the resource key
     * @return the <code>JCheckBox</code> newly created
     */
    private JCheckBox createLocalizedCheckbox(String key) {
		return new JCheckBox(GuiLocalization.getInstance().getString(key));
    }
    
    private Object[] createPolicyData() {
        String importWritable = GuiLocalization.getInstance().getString("net.lorrerel.GUI.SynchronizeDialog.ImportNewWritableLabel.Text");
        String importAll = GuiLocalization.getInstance().getString("net.lorrerel.GUI.SynchronizeDialog.ImportAllNewLabel.Text");
        String delete = GuiLocalization.getInstance().getString("net.lorrerel.GUI.SynchronizeDialog.DeleteLocalLabel.Text");
        
        Object[] data = { new PolicyPair(importWritable, LocalFileAction.IMPORT_WRITABLE),
                                                new PolicyPair(importAll, LocalFileAction.IMPORT),
                                                new PolicyPair(delete, LocalFileAction.DELETE) };
        
        return data;
    }
    
    /** Sets the policy in the dialog.
     * @param action the policy to set
     */
    private void setLocalFileAction(LocalFileAction action) {
        // NONE clears the master box. Any other action checks it, and through the item listener
        // that also enables the combo. For DELETE the loop matches index 2 and selects it. If no
        // pair matches, the combo keeps its current selection.
        boolean enable = ! LocalFileAction.NONE.equals(action);
        
        handleNotDbFilesBox.setSelected(enable);
        
        if(enable) {
            ComboBoxModel model = fileHandlingBox.getModel();
            
            for(int i = 0; i < model.getSize(); i++) {
                PolicyPair pair = (PolicyPair)model.getElementAt(i);
                
                if(pair != null && pair.getPolicy().equals(action)) {
                    fileHandlingBox.setSelectedIndex(i);
                    
                    return;
                }
            }
        }
    }
    
    /** Returns the policy selected in the dialog box.
     * @return the policy selected
     */
    private LocalFileAction getLocalFileAction() {
        // The combo's choice counts only while the master box is checked. Otherwise NONE is
        // returned whatever the combo shows, so setLocalFileAction(NONE) followed by this call
        // yields NONE again.
        if(handleNotDbFilesBox.isSelected()) {
            return ((PolicyPair)fileHandlingBox.getSelectedItem()).getPolicy();
        }
        
        return LocalFileAction.NONE;
    }

	/**
	 * Updates this dialog using provided param container.
	 * 
	 * @param param
	 *            The param source.
	 */
	public void updateOptions(SynchronizeCommand param) {
		setComment(param.getComment());
		// Dependent boxes are given their values even when their master is unchecked. updateParam
		// reads them back without looking at the enabled state, so disabled values round-trip
		// unchanged.
		checkInBox.setSelected(param.getCheckIn());
		keepCheckedOutBox.setSelected(param.getKeepCheckedOut());
		getLatestBox.setSelected(param.getGetLatest());
		onlyFilesBox.setSelected(param.getOnlyExisting());
        setLocalFileAction(param.getLocalFileAction());
	}

	/**
	 * Updates provided param container using this dialog commmand options.
	 * 
	 * @param param
	 *            The source command param container.
	 */
	public void updateParam(SynchronizeCommand param) {
		param.setComment(getComment());
		param.setCheckIn(checkInBox.isSelected());
		param.setKeepCheckedOut(keepCheckedOutBox.isSelected());
		param.setGetLatest(getLatestBox.isSelected());
		param.setOnlyExisting(onlyFilesBox.isSelected());
        param.setLocalFileAction(getLocalFileAction());
	}
    
    /**
     * Pairs a localized label with a LocalFileAction. toString returns the label, so the combo
     * shows text while the policy stays attached to the entry.
     */
    static class PolicyPair {
        private String name;
        private LocalFileAction policy;
        
        public PolicyPair(String name, LocalFileAction policy) {
            this.name = name;
            this.policy = policy;
        }
        
        public String getName() {
            return name;
        }
        
        public LocalFileAction getPolicy() {
            return policy;
        }
        
        public String toString() {
            return getName();
        }
        
        public boolean equals(Object obj) {
            if(super.equals(obj)) {
                return true;
            }
            
            return obj != null && obj.equals(policy);
        }
    }
    
    /**
     * Enables/disabled a component when an associated check box is checked.
     */
    static class ComponentEnableStateHandler implements ItemListener {

        public Component comp;
        
        public ComponentEnableStateHandler(Component comp) {
            this.comp = comp;
        }
        
        /**
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged(ItemEvent e) {
            // The cast holds because attachEnableStateHandler registers this listener only on
            // JCheckBox instances.
            JCheckBox box = (JCheckBox)e.getSource();
            
            comp.setEnabled(box.isSelected());
        }
    }
}
