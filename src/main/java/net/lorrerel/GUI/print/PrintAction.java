/*
 * Action with a printer icon that, when fired, asks the preview dialog given at construction to
 * print; it starts enabled.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class PrintAction extends AbstractGUIAction {

    private final PrintPreviewDialog dialog;
    
    public PrintAction(PrintPreviewDialog dialog) {
        super("images/printer.png", 80);
        this.dialog = dialog;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.print();
    }

}
