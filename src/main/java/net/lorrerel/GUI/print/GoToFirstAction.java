/*
 * Action with a first-page icon that, when fired, moves the preview dialog given at construction
 * to its first page; it starts enabled.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class GoToFirstAction extends AbstractGUIAction {

    private final PrintPreviewDialog dialog;
    
    public GoToFirstAction(PrintPreviewDialog dialog) {
        super("images/first_page.png", -1);
        this.dialog = dialog;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.goToFirstPage();
    }

}
