/*
 * Shows an informational label as the only basic option and puts a single "from all" checkbox in
 * the advanced options. Callers can enable, preselect and read that checkbox through its three
 * accessors.
 */
package net.lorrerel.GUI.dialogs.commands;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.ResourceUtilities;

/**
 * The dialog for the undo checked-out changes command.
 *
 */
public class UndoChangesDialog extends AbstractCommandDialog {

    private JCheckBox fromAllBox;

    /**
     * Default constructor.
     */
    public UndoChangesDialog() {
        addBasicOption(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.UndoCheckOutDialog.OnlyAdvancedLabel.Text")));
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.UndoCheckOutDialog.OKButton.Text"));
        setOkButtonText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.UndoCheckOutDialog.OKButton.Text"));
        setIcon(ResourceUtilities.loadIconResource("images/icon_undocheckout_large.png"));

        // fromAllBox is created here, so the three accessors below can be called as soon as the
        // constructor returns.
        initAdvancedOptions();
    }

    private void initAdvancedOptions() {
        fromAllBox = new JCheckBox(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.UndoCheckOutDialog.FromAllBox.Text"));
        addAdvancedOption(fromAllBox);
    }

    public void setFromAllEnabled(boolean enabled) {
        fromAllBox.setEnabled(enabled);
    }

    public void setFromAllSelected(boolean selected) {
        fromAllBox.setSelected(selected);
    }

    /**
     * Reports the checkbox state even when setFromAllEnabled(false) has disabled it. Callers who
     * care must check the enabled state themselves.
     */
    public boolean isFromAllSelected() {
        return fromAllBox.isSelected();
    }
}
