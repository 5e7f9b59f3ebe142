/*
 * Shows a node's icon, display name and, for non-project nodes, a database path tooltip on a
 * button, computing those values in an update worker. Every change made through setNode fires a
 * "node" property change, and the button's own property listener answers it by starting a fresh
 * worker, interrupting any worker already tracked. A node listener registered with the shared node
 * event model clears the node when it is removed and re-renders it when it is updated. After
 * dispose unregisters that listener, setNode accepts only null.
 */
package net.lorrerel.GUI.components;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.DbPathAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

public class NodeButton extends JButton
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Supplies the icon for each node; the constructor rejects null, so the worker can call it
     * without a check.
     */
    private final IconFactory iconFactory;
    private Node node;
    private NodeListener updateHandler;
    /**
     * Shown instead of a name when there is no node or the display name is null; defaults to the
     * empty string.
     */
    private String  nullText = "";
    /**
     * The worker last started, or null once a worker's construct step has ended; read and written
     * only under the instance lock.
     */
    private UpdateWorker updateWorker;
    
    public NodeButton()
    {
        this(DefaultIconFactory.getInstance());    
    }

    public NodeButton(IconFactory iconFactory)
    {
        if(iconFactory == null) throw new NullPointerException("iconFactory");
        this.iconFactory = iconFactory;
        updateHandler = new NodeUpdateHandler();
        // The handler is kept in a field so dispose can remove the same instance; a null field
        // afterwards marks the button as disposed.
        NodeEventModel.getInstance().addWeakNodeListener(updateHandler);
        // Views are refreshed through this listener rather than from setNode directly, so every
        // node change, including the one made by dispose, starts a worker.
        addPropertyChangeListener(new PropertyChangeHandler());
    }
    
    /**
     * This method is overridden to limit the minimum width for the
     * <code>Button</code>.
     * 
     * @return the minimum layout size for this <code>Button</code>
     * 
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {		
		Dimension size = super.getMinimumSize();
		// Caps the reported minimum width at 50 pixels: a natural minimum of 180 becomes 50, while
		// 30 stays 30, so layouts can shrink the button below its text width.
		int MAGIC_DIFF = 50;
		if((size.width) > MAGIC_DIFF) size.width = MAGIC_DIFF;
		return size;
    }
    
    /**
     * Sets the text to use when node is
     * <code>null</code>.
     */
    public void setNullText(String text)
    {
        DebugUtilities.assertIsGuiThread();
        if(text == null) throw new NullPointerException("text");
        nullText = text;
        // With a node set, the new text only shows up when a later worker result has a null name.
        if(getNode() == null) setText(nullText);
    }
    
    /**
     * Returns node null text.
     *
     */
    public String getNullText()
    {
        DebugUtilities.assertIsGuiThread();
        return nullText;
    }
    
    /**
     * This method will dispose this object, clears the node and removes the
     * node listener. After this method has been called, no node can be set.
     */
    public void dispose()
    {
        // Clearing the node fires the property change, so the button falls back to the null text
        // before the listener is removed.
        setNode(null);
        if(updateHandler != null)
        {
            NodeEventModel.getInstance().removeWeakNodeListener(updateHandler);
            updateHandler = null;
        }
    }
    
    
    /**
     * Set the Node
     */
    public synchronized void setNode(Node node)
    {
        if(node != null && updateHandler == null)
        {
            throw new IllegalStateException("NodeLabel is already disposed");
        }
     
        // Compared by identity; setting the same node again fires nothing and starts no worker.
        if(this.node != node)
        {
            Node oldNode = this.node;
            this.node = node;
            // Fired while this method holds the lock, so the property listener, and the worker
            // start it leads to, run inside the lock.
            firePropertyChange("node", oldNode, node);
        }
    }
    
    
    /**
     * Get the Node
     */
    public synchronized Node getNode()
    {
        return node;
    }
    
    
    class PropertyChangeHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            String name = evt.getPropertyName();
            // Only the "node" property triggers an update; the icon and text changes made by
            // finished are ignored here.
            if(name.equals("node"))	updateView();
        }
    }
    
    /**
     * Do update the Node icon and text.
     *
     */
    private void updateView()
    {
        startUpdateWorker();
    }

    private synchronized void startUpdateWorker()
    {
        // The older worker is interrupted and its reference overwritten, so only the newest worker
        // is tracked.
        if(updateWorker != null) updateWorker.interrupt();
        updateWorker = new UpdateWorker();
        updateWorker.start();
    }
    

    private synchronized void updateWorkerCompleted()
    {
        // Called from each worker's construct step when it ends, whether it returned or threw.
        updateWorker = null;
    }
    
    
    /**
     * Updates Node events : NodeRemoved events
     */
    class NodeUpdateHandler implements NodeListener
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
                // Clearing the node fires the property change, which refreshes the button to its
                // empty state.
                if(event.isAffectedNode(node)) setNode(null);
            }
            catch(InterruptedCommandException ice)
            {
                //Nothing here
            }
            catch(CommandFailedException cfe)
            {
                // Command failures are logged and reported in a dialog tied to this button, while
                // interrupted commands are silently ignored.
                Log.write(cfe);
                ShowMessageDialogInvoker.handleException(NodeButton.this, cfe);
            }
        }
        
        public void nodeUpdated(NodeEvent event)
        {
            if(node == null) return;
            try
            {
                // The node itself is unchanged, so no property event would fire; the view is
                // refreshed directly instead.
                if(event.isAffectedNode(node)) updateView();
            }
            catch(InterruptedCommandException ice)
            {
                //Nothing here
            }
            catch(CommandFailedException cfe)
            {
                Log.write(cfe);
                ShowMessageDialogInvoker.handleException(NodeButton.this, cfe);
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
    
    
    private class UpdateWorker extends AvidSwingWorker<NodeButton.UpdateResult>
    {
        /**
         * Calculates text and icon for this button.
         */
        @Override
        public UpdateResult construct() throws Exception
        {
            try
            {
                // Reads the node when the worker runs, not when it was created, so it uses the
                // latest value.
                Node aNode = getNode();
                if(aNode == null)
                {
                    return new UpdateResult(null, null, null);
                }
                
                String name = DisplayNameAttribute.getInstance().get(aNode);
                String path = null;
                // Project nodes get no path, so their tooltip stays null; other nodes fall back to
                // null when they have no path.
                if(!(aNode instanceof ProjectNode))
                {
                    path = DbPathAttribute.getInstance().get(aNode, null);
                }
                
                return new UpdateResult(iconFactory.getIcon(aNode), name, path);
            }
            finally
            {
                //always clear the reference to the running worker
                updateWorkerCompleted();
            }
        }
        
        public void finished()
        {
            //if the node has been cleared meanwhile, show the empty state
            Node aNode = getNode();
            final UpdateResult result;
            if(aNode == null)
            {
                result = new UpdateResult(null, null, null);
            }
            else
            {
                result = get();
            }


            // set the results
            setIcon(result.getIcon());
            // A null name falls back to the null text; for a null node this shows the null text
            // with no icon and no tooltip.
            setText(result.getText() != null ? result.getText() : getNullText());
            setToolTipText(result.getToolTipText());
            
        }
    }
    
    /**
     * Immutable carrier for the icon, text and tooltip that construct computes and finished
     * applies.
     */
    private static class UpdateResult
    {
        private final Icon icon;
        private final String text;
        private final String toolTipText;

        public UpdateResult(Icon icon, String text, String toolTipText)
        {
            this.icon = icon;
            this.text = text;
            this.toolTipText = toolTipText;
        }
        
        public Icon getIcon()
        {
            return icon;
        }
        
        public String getText()
        {
            return text;
        }
        
        public String getToolTipText()
        {
            return toolTipText;
        }
        
        public String toString()
        {
            return new ToStringHelper(this).appendProperties(this).toString();
        }
    }
}
