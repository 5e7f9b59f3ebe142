/*
 * Shows one node as an auto-zooming ImagePainterPanel with the shared name label below it. setNode
 * builds both children on the event dispatch thread. Whether the image may be scaled above its
 * size comes from configuration (default true); it can be changed before setNode, which copies it
 * to the panel. Node update events for the shown node whose flags intersect 0xc make the panel
 * refresh through updateNode, and the panel is disposed when the viewer leaves the component
 * hierarchy.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.UIManager;

import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.GUI.components.NodeLabel;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.print.PrintComponentWrapper;
import net.lorrerel.GUI.print.PrintableComponent;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;

import org.w3c.dom.Document;

/**
 * DefaultNodeViewer can view a single {@link Node}
 * <p/>
 * Note: This class/viewer is a good example of how to implement a 'AbstractNodeViewer'.
 */
public class DefaultNodeViewer extends AbstractNodeViewer implements NodeListener
                                                                   , PrintableComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Read once when the class is initialized, so later changes to this UIManager key do not
     * affect this viewer.
     */
    private static final Color DEFAULT_BACKGROUND_COLOR
            = UIManager.getColor("Preview.mainPanelBackground");

    private ImagePainterPanel imagePainterPanel = null;
    private Node node;

    private NodeLabel nameLabel;

    private boolean scaleUp;

    /**
     * Create a new DefaultNodeViewer
     */
    public DefaultNodeViewer()
    {
        super();

        // Missing configuration defaults to allowing upscaling.
        scaleUp = Configuration.getInstance().getBoolean(
                "net.lorrerel.GUI.viewer.DefaultNodeViewer.scaleUpAllowed", true);
        setBackground(DEFAULT_BACKGROUND_COLOR);
    }


    ///////////// Viewer method implementation /////////////////////////
    public void addNotify()
    {
        NodeEventModel.getInstance().addWeakNodeListener(this);
        super.addNotify();
    }

    public void removeNotify()
    {
        // The node listener is registered weakly in addNotify and removed here, on each pass
        // through the component hierarchy.
        NodeEventModel.getInstance().removeWeakNodeListener(this);
        if (imagePainterPanel != null)
        {
            imagePainterPanel.dispose();
        }
        super.removeNotify();
    }

    /**
     * setAutoZoomUpScaleAllowed
     *
     * @param value boolean
     */
    public void setAutoZoomUpScaleAllowed(boolean value)
    {
        // Only affects panels that setNode creates afterwards; an existing panel keeps its
        // setting.
        scaleUp = value;
    }

    /**
     * getAutoZoomUpScaleAllowed
     *
     * @return boolean
     */
    public boolean getAutoZoomUpScaleAllowed()
    {
        return scaleUp;
    }

    protected void setNode(final Node node)
    {
        DebugUtilities.assertIsGuiThread();
        this.node = node;
        setLayout(new BorderLayout());

        imagePainterPanel = new ImagePainterPanel(createImageHandler(node), false);
        imagePainterPanel.setAutoZoomEnabled(true);
        imagePainterPanel.setAutoZoomUpScaleAllowed(getAutoZoomUpScaleAllowed());
        imagePainterPanel.setBackground(getBackground());
        // With BorderLayout and no constraint, the panel goes to the center.
        add(imagePainterPanel);

        nameLabel = createNodeNameLabel(node);
        // The label takes the viewer's background, which the constructor set to the default color.
        nameLabel.setBackground(getBackground());
        add(nameLabel, BorderLayout.SOUTH);
    }

    public void nodeFlushed(final NodeEvent event)
    {
    }

    public void nodeUpdated(final NodeEvent event)
    {
        try
        {
            if (!event.isAffectedNode(node))
            {
                return;
            }

            // Only events with a bit of the 0xc mask set in their flags cause a refresh.
            if ((event.getFlags() & 0xc) != 0)
            {
                SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The panel is refreshed on the event dispatch thread.
                        imagePainterPanel.updateNode();
                    }
                });
            }
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            // Errors from the event check are shown in a dialog, not in place of the viewer.
            ShowMessageDialogInvoker.handleException(this, ex);
        }
    }

    public void nodesAdded(final NodeEvent event)
    {
    }

    public void nodesRemoved(final NodeEvent event)
    {
    }

    /**
     * printToXML
     *
     * @param doc_in   Document
     * @param listener PrintComponentListener
     */
    public void printToXML(final Document doc_in, final PrintComponentListener listener)
    {
        // Prints only the image panel, not the name label.
        final PrintComponentWrapper wrapper = new PrintComponentWrapper(imagePainterPanel);
        wrapper.printToXML(doc_in, listener);
    }

    /**
     * getComponent
     *
     * @return Component
     */
    public Component getComponent()
    {
        return this;
    }
}
