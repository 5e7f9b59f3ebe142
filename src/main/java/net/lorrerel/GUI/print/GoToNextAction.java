/*
 * Action with a next-page icon that, when fired, advances the preview dialog given at construction
 * by one page; it starts enabled.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class GoToNextAction extends AbstractGUIAction {

    private final PrintPreviewDialog dialog;
    
    public GoToNextAction(PrintPreviewDialog dialog) {
        super("images/next_page.png", -1);
        this.dialog = dialog;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.goToNextPage();
    }

}
