package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * The action that resets the zoom of the print preview.
 */
class DefaultZoomAction extends AbstractGUIAction {
    //~ Instance variables /////////////////////////////////////////////////////////////////////////

    /** the dialog */
    private final PrintPreviewDialog dialog;

    //~ Constructors ///////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new DefaultZoomAction object.
     *
     * @param dialog the dialog
     * @throws NullPointerException if the dialog were <code>null</code>
     */
    public DefaultZoomAction(PrintPreviewDialog dialog) {
        // Rejected at construction so actionPerformed can call the dialog without a check.
        if (dialog == null) {
            throw new NullPointerException("dialog");
        }

        this.dialog = dialog;
        setEnabled(true);
    }

    //~ Methods ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Resets the scale of the dialog to 100 percent.
     *
     * @param evt the event
     */
    public void actionPerformed(ActionEvent evt) {
        // 100.0 is treated as a percentage, the unscaled view.
        dialog.setScale(100.0);
    }
}
