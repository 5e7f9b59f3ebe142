/*
 * Opens a node in the editor's view when the node arrives through an activation DataHandler.
 * setCommandContext takes the node from the handler's NodeMimeTypeDataSource and passes it to
 * viewLogger. viewLogger hands the work to SwingTask.invokeLater, and that task fires a
 * ShowNodeEvent of type View against the editor frame held by EditorApplication.
 */
package com.dratetro.application;

import java.io.IOException;
import java.util.logging.Logger;

import javax.activation.CommandObject;
import javax.activation.DataHandler;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.JXDK.Node;

public class AssetViewCommandObject implements CommandObject
{
    private static final Logger LOG = Logger.getLogger(AssetViewCommandObject.class.getName());

    public AssetViewCommandObject()
    {
    }

    /**
     * The verb is never consulted; only the type of the data source decides whether the node is
     * shown or the call fails.
     */
    public void setCommandContext(String verb, DataHandler dataHandler)
        throws IOException
    {
        if(dataHandler.getDataSource() instanceof NodeMimeTypeDataSource)
        {
            Node node =
                ((NodeMimeTypeDataSource)dataHandler.getDataSource()).getNode();
            viewLogger(node);
        }
        else
        {
            // Any other data source fails with an IOException whose localized message includes the
            // data source's class name.
            throw new IOException(GuiLocalization.getInstance()
                .formatMessage(
                    "com.dratetro.workgroup.gui.view.LoggerCommandObject." +
                    "setCommandContext.errorMessage.illegalData",
                    new Object[]{ dataHandler.getDataSource().
                        getClass().getName()
                    }
                )
            );
        }
    }

    private void viewLogger(final Node node)
        throws IOException
    {
        // The frame lookup and the event are wrapped in a Runnable for SwingTask.invokeLater, so
        // they may run after setCommandContext has returned.
        SwingTask.invokeLater(
            new Runnable() {
                public void run() {
                    EditorFrame frame = EditorApplication.getEditorFrame();
                    // If no editor frame has been set yet, the request is dropped without firing
                    // any event.
                    if (frame != null) {
                        ViewEventModel.fireShowNodeEvent( 
                            new ShowNodeEvent(frame, node, ShowNodeEvent.Type.View)
                            );
                    }
                }
            }
        );
    }

}
