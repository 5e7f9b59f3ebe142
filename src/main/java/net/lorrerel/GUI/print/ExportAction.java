package net.lorrerel.GUI.print;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * The action that selects a renderer as output type.
 */
class ExportAction extends AbstractGUIAction {
    //~ Instance variables /////////////////////////////////////////////////////////////////////////

    /** the dialog */
    private final PrintPreviewDialog dialog;

    /** the renderer */
    private final PrintRenderer renderer;

    //~ Constructors ///////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new ExportAction object.
     *
     * @param renderer the renderer
     * @param dialog the dialog
     * @throws NullPointerException if the dialog were <code>null</code>
     */
    public ExportAction(PrintRenderer renderer, PrintPreviewDialog dialog) {
        // Only the dialog is checked; a null renderer still fails with NullPointerException
        // through getDisplayName below.
        if (dialog == null) {
            throw new NullPointerException("dialog");
        }

        this.renderer = renderer;
        this.dialog = dialog;
        setEnabled(true);
        // The action label is taken from the renderer once, at construction, and does not follow
        // later changes of the display name.
        setName(renderer.getDisplayName());
    }

    //~ Methods ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Updates the dialog's parameters for this renderer.
     *
     * @param evt the event
     */
    public void actionPerformed(ActionEvent evt) {
        // Selecting the action only switches the dialog to this renderer; rendering is not started
        // here.
        dialog.updateParams(renderer);
    }
}
