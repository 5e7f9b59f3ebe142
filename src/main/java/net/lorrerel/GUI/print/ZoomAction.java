/*
 * Action that sets a PrintPreviewDialog's scale to the fixed percentage given at construction; the
 * factor also forms its name, so 150 gives 150%.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class ZoomAction extends AbstractGUIAction {

	private final int zoom;
	private final PrintPreviewDialog dialog;

    public ZoomAction(PrintPreviewDialog dialog, int factor) {
        if (dialog == null) {
            throw new NullPointerException("dialog");
        }
        this.dialog = dialog;
        setEnabled(true);
        setName(factor + "%");
        zoom = factor;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.setScale(zoom);
    }
}
