package net.lorrerel.GUI.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.EventListener;

import javax.activation.CommandObject;
import javax.activation.DataHandler;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.GUI.components.NodeLabel;
import net.lorrerel.GUI.events.ComponentModificationListener;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.WeakEventListenerList;

/**
 * Abstract class for {@link net.lorrerel.JXDK.Node} viewer.
 */
public abstract class AbstractNodeViewer extends JPanel implements CommandObject
{
    /**
     * Held weakly, so a listener that nothing else references can be collected without being
     * removed here.
     */
    private WeakEventListenerList listeners;

    /**
     * Creates a new viewer with the specified LayoutManager.
     *
     * @param layout the LayoutManager to use
     */
    public AbstractNodeViewer(final LayoutManager layout)
    {
        super(layout);
        listeners = new WeakEventListenerList();
    }

    /**
     * Creates a new viewer with the default {@link javax.swing.JPanel} layout.
     */
    public AbstractNodeViewer()
    {
        listeners = new WeakEventListenerList();
    }

    /**
     * Will be called when the viewer should dispose itself  and all
     * resources held by the viewer.
     */
    public void dispose()
    {
    }

    /**
     * Shows the node of the given data handler. When called outside the
     * event dispatch thread the node is set later on that thread.
     *
     * @param verb     the verb to invoke.
     * @param selected the selected objects
     *
     * @throws IOException if the data source does not provide a node
     */
    public final void setCommandContext(final String verb, final DataHandler selected)
            throws IOException
    {
        // Only nodes can be shown; any other data source is reported as an IOException rather than
        // a ClassCastException.
        if (!(selected.getDataSource() instanceof NodeMimeTypeDataSource))
        {
            throw new IOException("Illegal data source for this command object.");
        }

        final Node node
                = ((NodeMimeTypeDataSource) selected.getDataSource()).getNode();

        // setNode must run on the event dispatch thread, so calls from other threads are queued
        // there instead of run directly.
        if (SwingUtilities.isEventDispatchThread())
        {
            setNode(node);
        }
        else
        {
            SwingTask.invokeLater(new Runnable()
            {
                public void run()
                {
                    setNode(node);
                }
            });
        }
    }

    /**
     * This method should be overriden by subclasses. This is where the viewer
     * is ment to do all its magic to present the node to the user.
     *
     * @param node the node to show.
     */
    protected abstract void setNode(final Node node);

    /**
     * Handles exceptions of this viewer
     *
     * @param ex exception to expose to GUI
     */
    protected void handleException(final Throwable ex)
    {
        // Swapping components must happen on the event dispatch thread; other threads post the
        // same call there and return at once.
        if (SwingUtilities.isEventDispatchThread())
        {
            // The error viewer replaces whatever the viewer was showing, including a loading
            // label.
            removeAll();
            final Component comp = NodeViewerPanel.createErrorViewer(ex);
            add(comp);
            revalidate();
            repaint();
        }
        else
        {
            SwingTask.invokeLater(new Runnable()
            {
                public void run()
                {
                    handleException(ex);
                }
            });
        }
    }

    /**
     * Creates {@link net.lorrerel.GUI.components.ImagePainterPanel.ImageHandler} for this viewer.
     *
     * @param node the node that should be viewed
     *
     * @return {@link net.lorrerel.GUI.components.ImagePainterPanel.ImageHandler}
     */
    protected ImagePainterPanel.ImageHandler createImageHandler(final Node node)
    {
        // Image loading failures are routed to this viewer's error display instead of the
        // handler's default behaviour.
        return new ImagePainterPanel.DefaultImageHandler(node)
        {
            @Override
            public void handleException(final Component parent, final Throwable thr)
            {
                AbstractNodeViewer.this.handleException(thr);
            }
        };
    }

    //////////////////////////////////////////////////////////////////////
    // ComponentModificationListener Methods
    ///////////////////////////////////////////////////////////////////////

    /**
     * Registers the specified ComponentModificationListener with this viewer/editor
     * instance so that it will be notified if the state of the component changes.
     *
     * @param l the listener who wants to be notified
     */
    public void addComponentModificationListener(final ComponentModificationListener l)
    {
        // Adding the same listener twice is ignored, so each listener gets one notification per
        // event.
        if (!Arrays.asList(getComponentModificationListeners()).contains(l))
        {
            listeners.add(ComponentModificationListener.class, l);
        }
    }

    /**
     * Removes the specified ComponentModificationListener from (this
     * viewer/editor) so that it no longer is notified when the state of the component
     * changes.
     *
     * @param l the ComponentModificationListener to remove
     */
    public void removeComponentModificationListener(final ComponentModificationListener l)
    {
        listeners.remove(ComponentModificationListener.class, l);
    }

    /**
     * Returns a (current) array of all registered ComponentModificationListener.
     *
     * @return an array of all registered ComponentModificationListener
     */
    public EventListener[] getComponentModificationListeners()
    {
        return listeners.getListeners(ComponentModificationListener.class);
    }

    /**
     * Create the correct NodeLabel for the given node
     *
     * @param node the node to attach
     *
     * @return the NodeLabel
     */
    public static NodeLabel createNodeNameLabel(final Node node)
    {
        final ViewerNodeNameLabel result = new ViewerNodeNameLabel();
        result.setHorizontalAlignment(SwingConstants.CENTER);
        result.setNode(node);
        return result;
    }

    /**
     * ViewerNodeNameLabel is a NodeLabel that listens to notifications from NodeViewerPanels
     * to hide/show itself.
     *
     * @see NodeLabel
     */
    static class ViewerNodeNameLabel extends NodeLabel implements PropertyChangeListener
    {
        public void addNotify()
        {
            super.addNotify();
            // Visibility is read only once the label has a parent chain, because the owning
            // NodeViewerPanel is found through ancestors.
            setVisible(isNodeNameVisible());
            // Registered on attach and removed on detach so a detached label does not keep the
            // panel's listener list holding it.
            propertyChangeListener(true);
        }

        public void removeNotify()
        {
            // Must come before super.removeNotify while the ancestor panel can still be found;
            // otherwise the listener would stay registered.
            propertyChangeListener(false);
            super.removeNotify();
        }

        public void propertyChange(final PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("nodeNameVisible"))
            {
                setVisible(isNodeNameVisible());
            }
        }

        private boolean isNodeNameVisible()
        {
            final Container c = SwingUtilities.getAncestorOfClass(NodeViewerPanel.class,
                                                                  this);
            if (c != null)
            {
                return ((NodeViewerPanel) c).isNodeNameVisible();
            }
            // Without a NodeViewerPanel ancestor the name is shown.
            return true;
        }

        private boolean propertyChangeListener(final boolean add)
        {
            final Container c = SwingUtilities.getAncestorOfClass(NodeViewerPanel.class,
                                                                  this);
            if (c != null)
            {
                if (add)
                {
                    ((NodeViewerPanel) c).addPropertyChangeListener(this);
                }
                else
                {
                    ((NodeViewerPanel) c).removePropertyChangeListener(this);
                }
                // Returns whether a NodeViewerPanel ancestor was found; callers here ignore the
                // result.
                return true;
            }
            return false;
        }
    }
}
