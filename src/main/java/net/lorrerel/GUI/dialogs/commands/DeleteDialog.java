/*
 * Builds the delete dialog: three radio buttons in one group (server only, local only, both, with
 * both preselected) as basic options, and an advanced combo box for the override-reserved policy.
 * The combo box lists SettingsDialogOperationsPanel.OVERRIDE_RESERVED_OPTIONS and maps the
 * selected index into OVERRIDE_RESERVED_VALUES, so the two arrays must line up index for index.
 * Its first selection comes from a DeleteCommand filled from settings. Callers read
 * isLocalOptionSelected and isServerOptionSelected, where "both" counts as each, and
 * getOverrideReservedPolicy.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.dialogs.SettingsDialogOperationsPanel;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.common.ArrayUtilities;

public final class DeleteDialog extends AbstractCommandDialog {
    private JRadioButton localOption;
    private JRadioButton serverOption;
    private JRadioButton bothOption;
    private JComboBox overrideReservedComboBox;

    public DeleteDialog(AbstractGUIAction action) {
        super(action);

        initBasicOptions();
        initAdvancedOptions();

    	setHideDialogVisible(false);
    }

    private void initAdvancedOptions(){
        JPanel deleteCommandPanel = new JPanel(new GridBagLayout());
        deleteCommandPanel.setOpaque(false);
        JLabel overrideReservedLabel = new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.OperationsPanel.OverrideReserved.Label"));
        overrideReservedComboBox = new JComboBox();

        // read the default values - The defaul values are stored in settings
        // file
        DeleteCommand deleteParam = DeleteCommand.create();
        // The fresh command is used only to supply the stored policy that picks the combo box's
        // first selection.
        deleteParam.initFromSettings();

        overrideReservedComboBox.setModel(new DefaultComboBoxModel(SettingsDialogOperationsPanel.OVERRIDE_RESERVED_OPTIONS));
        // indexOf finds the stored policy in the values array, and that position selects the
        // matching label in the options array.
        overrideReservedComboBox.setSelectedIndex(ArrayUtilities.indexOf(SettingsDialogOperationsPanel.OVERRIDE_RESERVED_VALUES,
                                                                         deleteParam.getOverrideReservedPolicy()));
        GridBagConstraints gc = new GridBagConstraints();

        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        deleteCommandPanel.add(overrideReservedLabel, gc);

        overrideReservedComboBox.setOpaque(false);
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1;
        // gridy 0 and 1 stack the label above the combo box in a single column.
        gc.gridy = 1;
        gc.insets = new Insets(4, 4, 4, 4);
        deleteCommandPanel.add(overrideReservedComboBox, gc);

        addAdvancedOption(deleteCommandPanel);
    }

    public void setLocalOptionEnabled(boolean enabled){
        getLocalOption().setEnabled(enabled);
    }

    public void setServerOptionEnabled(boolean enabled){
        getServerOption().setEnabled(enabled);
    }

    /**
     * Disabling "both" moves the selection to "server only", so the group never keeps a disabled
     * choice selected; afterwards isLocalOptionSelected is false and isServerOptionSelected is
     * true.
     */
    public void setBothOptionEnabled(boolean enabled){
        getBothOption().setEnabled(enabled);
        if(! enabled){
            getServerOption().setSelected(true);
        }
    }


    /**
     * True for "local only" or "both"; with "both" selected, this method and
     * isServerOptionSelected both return true.
     */
    public boolean isLocalOptionSelected(){
        return getLocalOption().isSelected() || getBothOption().isSelected();
    }

    public boolean isServerOptionSelected(){
        return getServerOption().isSelected() || getBothOption().isSelected();
    }

    public OverrideReservedPolicy getOverrideReservedPolicy() {
        // The selected index is used directly as an index into the values array that runs parallel
        // to the displayed options.
        return SettingsDialogOperationsPanel.OVERRIDE_RESERVED_VALUES[overrideReservedComboBox.getSelectedIndex()];
    }

    /**
     * The buttons are created lazily, but initBasicOptions calls every getter, so all three exist
     * once the constructor finishes.
     */
    private JRadioButton getLocalOption() {
        if (localOption == null) {
            String text = GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.DeleteAction.LocalOnlyLabel.Text");
            localOption = new JRadioButton(text);
        }
        return localOption;
    }

    private JRadioButton getServerOption() {
        if (serverOption == null) {
            String text = GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.DeleteAction.ServerOnlyLabel.Text");
            serverOption = new JRadioButton(text);
        }
        return serverOption;
    }

    private JRadioButton getBothOption() {
        if (bothOption == null) {
            String text = GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.DeleteAction.Both.Text");
            // The true argument makes "both" the initial choice.
            bothOption = new JRadioButton(text, true);
        }
        return bothOption;
    }

    private void initBasicOptions(){
        // The group allows only one selection; its add order has no effect on the display order,
        // which is set by the addBasicOption calls below.
        ButtonGroup group = new ButtonGroup();
       	group.add(getBothOption());
        group.add(getServerOption());
        group.add(getLocalOption());
        addBasicOption(getServerOption());
        addBasicOption(getLocalOption());
        addBasicOption(getBothOption());
    }

}
