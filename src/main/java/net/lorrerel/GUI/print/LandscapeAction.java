/*
 * Action with a landscape icon and a localized name that switches the print preview window holding
 * the event's source to landscape orientation.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.DialogUtilities;

class LandscapeAction extends AbstractGUIAction {


    public LandscapeAction() {
        super("images/print_scenery.png", -1);
        setEnabled(true);
        setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Landscape.Name"));
    }

    public void actionPerformed(ActionEvent evt) {
        // The event source is cast to Component to find its enclosing Frame; setLandscape is
        // called only when that frame is a PrintPreviewDialog, otherwise nothing happens.
        Frame frame =DialogUtilities.getFrame((Component) evt.getSource());
        if (frame instanceof PrintPreviewDialog) {
            final PrintPreviewDialog dialog = (PrintPreviewDialog)frame;
            dialog.setLandscape();
        }
    }
}
