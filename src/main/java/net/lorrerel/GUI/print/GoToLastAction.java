/*
 * Action with a last-page icon that, when fired, moves the preview dialog given at construction to
 * its last page; it starts enabled.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class GoToLastAction extends AbstractGUIAction {

    private final PrintPreviewDialog dialog;
    
    public GoToLastAction(PrintPreviewDialog dialog) {
        super("images/last_page.png", -1);
        this.dialog = dialog;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.goToLastPage();
    }

}
