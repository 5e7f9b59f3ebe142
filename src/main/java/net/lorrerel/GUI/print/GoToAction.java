/*
 * Menu or button action for the print preview that calls the dialog's goToPage when triggered.
 */
package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

class GoToAction extends AbstractGUIAction
{
    private final PrintPreviewDialog dialog;

    public GoToAction( PrintPreviewDialog dialog )
    {
        this.dialog = dialog;
        setEnabled( true );
    }

    public void actionPerformed( final ActionEvent evt )
    {
        dialog.goToPage();
    }
}
