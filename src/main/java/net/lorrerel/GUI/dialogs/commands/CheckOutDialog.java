/*
 * Builds the check-out dialog on top of the comment dialog, adding two advanced checkboxes: don't
 * get local copy, and exclusive checkout. updateOptions copies a CheckOutCommand's comment and
 * flags into the controls, and updateParam writes them back into the command. The local-copy
 * setting is stored inverted because its checkbox is phrased negatively.
 */
package net.lorrerel.GUI.dialogs.commands;

import javax.swing.JCheckBox;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.JXDK.commands.CheckOutCommand;

public final class CheckOutDialog extends CommentCommandDialog {
    private JCheckBox dontGetLocalCopyBox;
    private JCheckBox exclusiveCheckoutBox;

    public CheckOutDialog(AbstractGUIAction action) {
        super(action);

        initAdvancedOptions();
    }

    private void initAdvancedOptions() {
        String dontGetLocalCopyText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckInDialog.DontGetLocalCopyBox.Text");
        String exclusiveCheckoutText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.CheckOutDialog.ExclusiveCheckoutBox.Text");

        dontGetLocalCopyBox = new JCheckBox(dontGetLocalCopyText);
        exclusiveCheckoutBox = new JCheckBox(exclusiveCheckoutText);

        addAdvancedOption(dontGetLocalCopyBox);
        addAdvancedOption(exclusiveCheckoutBox);
    }

    /**
     * The box means "don't get", so the value is inverted: passing true clears the box, and
     * isGetLocalCopyEnabled returns true while it is unchecked.
     */
    public void setGetLocalCopyEnabled(boolean selected) {
        dontGetLocalCopyBox.setSelected(!selected);
    }

    public boolean isGetLocalCopyEnabled() {
        return !dontGetLocalCopyBox.isSelected();
    }

    public void setCheckOutExclusive(boolean selected) {
        exclusiveCheckoutBox.setSelected(selected);
    }

    public boolean isCheckOutExclusive() {
        return exclusiveCheckoutBox.isSelected();
    }

    /**
     * This only greys the box out; its selected state stays, and isCheckOutExclusive still reports
     * it.
     */
    public void setExclusiveCheckoutBoxEanbled(boolean enable) {
        exclusiveCheckoutBox.setEnabled(enable);
    }

    public void updateOptions(CheckOutCommand param){
        setComment(param.getComment());
        setCheckOutExclusive(param.getCheckOutExclusive());
        setGetLocalCopyEnabled(param.getGetLocalCopy());
    }

    public void updateParam(CheckOutCommand param) {
        param.setComment(getComment());
        param.setCheckOutExclusive(isCheckOutExclusive());
        param.setGetLocalCopy(isGetLocalCopyEnabled());
    }
}
