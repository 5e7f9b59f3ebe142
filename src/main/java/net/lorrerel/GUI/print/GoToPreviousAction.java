/*
 * Action with a previous-page icon that, when fired, moves the preview dialog given at
 * construction back one page; it starts enabled.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class GoToPreviousAction extends AbstractGUIAction {

    private final PrintPreviewDialog dialog;
    
    public GoToPreviousAction(PrintPreviewDialog dialog) {
        super("images/prev_page.png", -1);
        this.dialog = dialog;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.goToPreviousPage();
    }

}
