/*
 * Action with a portrait icon and a localized name that switches the print preview window holding
 * the event's source to portrait orientation.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.DialogUtilities;

class PortraitAction extends AbstractGUIAction {


    public PortraitAction() {
        super("images/print_portrait.png", -1);
        setEnabled(true);
        setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Portrait.Name"));
    }

    public void actionPerformed(ActionEvent evt) {
        // Sources that are not Components are ignored, and so are frames that are not a
        // PrintPreviewDialog, so the action is a no-op outside the preview.
        if (evt.getSource() instanceof Component) {
            Frame frame =DialogUtilities.getFrame((Component) evt.getSource());
            if (frame instanceof PrintPreviewDialog) {
                final PrintPreviewDialog dialog = (PrintPreviewDialog)frame;
                dialog.setPortrait();
            }
        }
    }
}
