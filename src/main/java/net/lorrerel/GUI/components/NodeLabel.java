package net.lorrerel.GUI.components;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.NodeSelectionSupport;
import net.lorrerel.GUI.dnd.NodeTransferHandler;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

public class NodeLabel extends JLabel implements NodeSelectionSupport
{
    private static final long serialVersionUID = 1L;

    private final NodeSelectionModel nodeSelectionModel;
    private final LabelMouseListener mouseHandler;
    private final IconFactory iconAssoc;
    private final MouseInputListener dragHandler;
    private NodeListener updateHandler;
    private volatile Node node;
    private boolean dragEnabled = true;
    private int maxCount = -1; //-1 feature disabled
    private String orginalText;

    public NodeLabel()
    {
        this(DefaultIconFactory.getInstance());
    }

    public NodeLabel(IconFactory iconAssoc)
    {
        if(iconAssoc == null) throw new NullPointerException("iconAssoc");
        this.iconAssoc = iconAssoc;

        this.nodeSelectionModel = new DefaultNodeSelectionModel(this);

        updateHandler = new NodeUpdateHandler();
        // The field keeps a strong reference to the listener, since the event model holds it only
        // weakly.
        NodeEventModel.getInstance().addWeakNodeListener(updateHandler);
        
        mouseHandler = new LabelMouseListener();
        addMouseListener(mouseHandler); // doubleclick support
        setPopupBuilder(null);

        dragHandler = new DragMouseHandler();
        addMouseListener(dragHandler); // press and release
        addMouseMotionListener(dragHandler); // dragged
        
        NodeTransferHandler handler = new NodeTransferHandler();
        handler.setDropEnabled(false);
        setTransferHandler(handler);
    }

    public void setMaxCharCount(int length)
    {
        // -1 turns truncation off; 0 and above set the limit.
        if(length < -1) throw new IllegalArgumentException("length: " + length);
        if(maxCount != length)
        {
            maxCount = length;
            //update text if needed
            updateView(getNode());
        }
        
    }
    
    public int getMaxCharCount()
    {
        return maxCount;
    }
    
    public String getOrginalText()
    {
        return orginalText;
    }

    public boolean isDragEnabled()
    {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled)
    {
        if(dragEnabled != enabled)
        {
            dragEnabled = enabled;
            firePropertyChange("dragEnabled", !dragEnabled, dragEnabled);
        }
    }

    /**
     * This method is overridden to limit the minimum width for the
     * <code>Label</code>.
     * 
     * @return the minimum layout size for this <code>Label</code>
     * 
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        Dimension size = super.getMinimumSize();
        int MAGIC_DIFF = 50;
        if((size.width) > MAGIC_DIFF) size.width = MAGIC_DIFF;
        return size;
    }

    /**
     * Returns the SelectionModel for selections.
     */
    public NodeSelectionModel getNodeSelectionModel()
    {
        return nodeSelectionModel;
    }

    /**
     * Return the list of selected nodes.
     */

    public List<Node> getSelectedNodes()
    {
        return node == null ? Collections.<Node> emptyList() : Collections.singletonList(node);
    }

    /**
     * Sets the popup action builder for this label.
     */
    public void setPopupBuilder(PopupMenuBuilder popupMenuBuilder)
    {
        if(popupMenuBuilder != getPopupBuilder())
        {
            PopupMenuBuilder old = getPopupBuilder();
            mouseHandler.setPopupBuilder(popupMenuBuilder);
            firePropertyChange("popupMenu", old, popupMenuBuilder);
        }
    }

    /**
     * Adds given action to set of actions to be executed when this
     * <code>NodeLabel</code> is double clicked.
     * 
     * @param whenShiftIsDown
     *            If <code>true</code> the action is only executed when shift is
     *            down when doubleclick is performed. If <code>false</code> the
     *            action is always invoked.
     * @param action
     *            Action to add to the list of double click handlers.
     */
    public void addDoubleClickHandler(Action action, boolean whenShiftIsDown)
    {
        mouseHandler.addDoubleClickHandler(action, whenShiftIsDown);
    }

    /**
     * Removes given action from the set of actions that are executed when this
     * <code>NodeLabel</code> is double clicked.
     * 
     * @param whenShiftIsDown
     *            If <code>true</code> this method affects the doubleClickAction
     *            that is executed when shift and doubleclick is pressed. If
     *            <code>false</code> this method affects the action that is
     *            invoked when only doubleclick is performed.
     * @param action
     *            Action to remove from the list of double click handlers.
     */
    public void removeDoubleClickHandler(Action action, boolean whenShiftIsDown)
    {
        mouseHandler.removeDoubleClickHandler(action, whenShiftIsDown);
    }

    /**
     * Returns popup actionbuilder associated with this node label.
     */
    public PopupMenuBuilder getPopupBuilder()
    {
        return mouseHandler.getPopupBuilder();
    }

    /**
     * {@inheritDoc} This method will dispose this label, removes listeners and
     * release all resources. After this method has been called no other methods
     * are operable.
     */
    @Override
    public void removeNotify()
    {
        super.removeNotify();
        // Removal from the hierarchy disposes the label; after this, setNode always throws, even
        // for null.
        node = null;
        if(updateHandler != null)
        {
            NodeEventModel.getInstance().removeWeakNodeListener(updateHandler);
            updateHandler = null;
        }
    }

    /**
     * Set the Node
     */
    public void setNode(Node node)
    {
        if(updateHandler == null)
        {
            throw new IllegalStateException("NodeLabel is already disposed");
        }
        if(this.node != node)
        {
            //remember specific old objects
            Node oldNode = this.node;
            //notify and update
            this.node = node;
            firePropertyChange("node", oldNode, node);
            // The selection model is kept in step with the node: one selected node, or none when
            // null.
            nodeSelectionModel.setSelectedNodes(getSelectedNodes());
            updateView(node);
        }
    }

    /**
     * Get the Node 
     */
    public Node getNode()
    {
        return node;
    }

    private void updateView(final Node aNode)
    {
        Icon icon = null;
        String text = "";
        String tooltipText = null;
        // Attribute lookups are too slow for the event thread, so a non-null node is resolved by a
        // background Job that calls this method again off the event thread; a null node is cleared
        // at once.
        if(SwingUtilities.isEventDispatchThread())
        {
            //too much work schedule
            if(aNode == null)
            {
                setValues(icon, text, tooltipText);
            }
            else
            {
                Job job = new Job()
                {
                    public void run()
                    {
                        updateView(aNode);
                    }
                };
                job.start();
            }
        }
        else
        {
            //do work
            if(aNode != null)
            {
                try
                {
                    icon = iconAssoc.getIcon(aNode);
                    text = DisplayNameAttribute.getInstance().get(aNode);
                    // Only database nodes that are not projects get a tooltip; the direct database
                    // path is read, falling back to the display name.
                    if(aNode instanceof DbNode && !(aNode instanceof ProjectNode))
                    {
                        tooltipText = aNode.properties().getString(
                                PropertyKey.DBPATH_DIRECT, text);
                    }
                }
                catch(InterruptedCommandException ice)
                {
                    // Ignore
                }
                catch(CommandFailedException cfe)
                {
                    Log.write(cfe);
                    ShowMessageDialogInvoker.handleException(this, cfe);
                }
            }
            //ok schedule on swing thread
            final Icon finalIcon = icon;
            final String finalText = text;
            final String finalTooltipText = tooltipText;

            //update GUI on swing thread
            SwingTask.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(aNode == node) setValues(finalIcon, finalText, finalTooltipText);
                }
            });
        }
    }

    /**
     * Set text and icon.
     */
    private void setValues(Icon icon, String text, String tooltipText)
    {
        DebugUtilities.assertIsGuiThread();

        //remember what text was used
        orginalText = text;
        //modify text if maxCount is in use
        if(maxCount > -1)
        {
            // For example, with maxCount 5, "Sequence" becomes "Seque..."; a maxCount of 0 leaves
            // only "...", and -1 turns truncation off.
            if(text != null && text.length() > maxCount)
            {
                text = text.substring(0, maxCount) + "...";
            }
        }
        //set the arguments
        setIcon(icon);
        setText(text);
        setToolTipText(tooltipText);
        //notify listeners
        firePropertyChange("values", null, null);
    }

    /**
     * Updates Node events : NodeRemoved events
     */
    private class NodeUpdateHandler implements NodeListener
    {
        public NodeUpdateHandler()
        {
            super();
        }

        public void nodesRemoved(NodeEvent event)
        {
            if(node == null) return;
            try
            {
                if(event.isAffectedNode(node)) setNode(null);
            }
            catch(InterruptedCommandException ice)
            {
                //Nothing here
            }
            catch(CommandFailedException cfe)
            {
                Log.write(cfe);
                ShowMessageDialogInvoker.handleException(NodeLabel.this, cfe);
            }
        }

        /**
         * Check if this <code>NodeLabel</code> should be updated.
         */
        public void nodeUpdated(NodeEvent event)
        {
            if(node == null) return;
            try
            {
                if(event.isAffectedNode(node)) updateView(node);
            }
            catch(InterruptedCommandException ice)
            {
                //Nothing here
            }
            catch(CommandFailedException cfe)
            {
                Log.write(cfe);
                ShowMessageDialogInvoker.handleException(NodeLabel.this, cfe);
            }
        }

        public void nodesAdded(NodeEvent event)
        {
            // nop
        }

        public void nodeFlushed(NodeEvent event)
        {
            // nop
        }
    }

    /**
     * MouseHandler class, extends the AbstractNodeMouseListener.
     * 
     */
    private class LabelMouseListener extends AbstractNodeMouseListener
    {
        /**
         * Checks that the label is enabled, has requestFocus enabled and a node is set.
         *
         * @param    event             the mouse event used to select
         *
         * @return   the selection should be done
         */
        protected boolean selectItem(MouseEvent event)
        {
            // A press selects only when the label is enabled, accepts focus and holds a node.
            if(isEnabled() && isRequestFocusEnabled())
            {
                if(node == null) return false;
                return true;
            }
            return false;
        }
    }
    
    private class DragMouseHandler extends MouseInputAdapter
    {
        private Point point = null;
        /**
         * A negative threshold because diff() returns minus the distance.
         */
        private int diffToStartDrag = -3;
        
        /**
         * {@inheritDoc}
         */
        public void mousePressed(MouseEvent e)
        {
            point = e.getPoint();
        }

        /**
         * {@inheritDoc}
         */
        public void mouseReleased(MouseEvent e)
        {
            point = null;
        }

        /**
         * {@inheritDoc}
         */
        public void mouseDragged(MouseEvent e)
        {
            // Drags are exported only as copies; the transfer handler has drops turned off, so the
            // label is a drag source only.
            if(!isDragEnabled()) return;
            TransferHandler th = getTransferHandler(e);
            if(th != null && shouldDragStart(e.getPoint()))
            {
                th.exportAsDrag(getJComponent(e), e, TransferHandler.COPY);
            }
        }
        
        private boolean shouldDragStart(Point p)
        {
            // diff() is never positive, so a drag starts once the pointer moves more than 3 pixels
            // on either axis from the press point.
            return (diff(p.x, point.x) < diffToStartDrag || diff(p.y, point.y) < diffToStartDrag);
        }
        
        private TransferHandler getTransferHandler(MouseEvent e)
        {
            JComponent comp = getJComponent(e);
            if(comp != null) return comp.getTransferHandler();
            else return null;
        }
        
        private JComponent getJComponent(MouseEvent e)
        {
            if(e.getComponent() instanceof JComponent) return (JComponent)e.getComponent();
            else return null;
        }
        
        private int diff(int a, int b)
        {
            int min = Math.min(a, b);
            int max = Math.max(a, b);
            return min - max;
        }
    }
}
