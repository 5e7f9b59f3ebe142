/*
 * Sets or clears a node's inherited color property and then flushes that property recursively.
 * Each instance carries one color value, and a value-less instance removes the setting. The
 * executor skips any dialog and runs performAction per node, wrapping each change in "SetColor"
 * start and end operation events. One static additional node filter is shared across all
 * instances.
 */
package net.lorrerel.GUI.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.ColorIcon;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public class SetColorAction
extends AbstractNodeAction
{
    private static final String ICON_RESOURCE = "images/icon_inherit_color.gif";
    
    /**
     * Static and write-once: the first non-null filter handed to any instance is kept for the
     * whole class.
     */
    private static NodeFilter storedAdditionalNodeFilter;
    
    private final String propertyValue;
    
    public SetColorAction()
    {
        this(null);
    }
    
    public SetColorAction(String propertyValue)
    {
        super(null, null, -1);
        
        // With a value V, the name and mnemonic come from localization keys formed from the class
        // name plus ".Name.V" and ".Mnemonic.V"; the mnemonic is the first character of that text.
        if (propertyValue != null)
        {
            setName(GuiLocalization.getInstance().getString(getClass().getName() + ".Name." + propertyValue));
            setMnemonicKey(GuiLocalization.getInstance().getString(getClass().getName() + ".Mnemonic." + propertyValue).charAt(0));
            Color color = RendererUtilities.getColorForString(propertyValue);
            // A color icon is set only when RendererUtilities maps the value to a color; otherwise
            // this path leaves no icon.
            if (color != null)
            {
                setIcon(new ColorIcon(color));
            }
        }
        else
        {
            // The value-less instance removes the property and shows the inherit icon.
            setIcon(ICON_RESOURCE);
        }
        
        this.propertyValue = propertyValue;
        
        // Instances created after a filter was stored pick it up at construction.
        if (storedAdditionalNodeFilter != null)
        {
            setAdditionalNodeFilter(storedAdditionalNodeFilter);
        }
    }
    
    
    public void setAdditionalNodeFilter(NodeFilter additionalNodeFilter)
    {
        // Example: instance A is given filter F1 and instance B later F2; both end up with F1,
        // because F2 is ignored once F1 is stored. Passing null while nothing is stored sets null
        // on this instance only.
        if (storedAdditionalNodeFilter == null)
        {
            storedAdditionalNodeFilter = additionalNodeFilter;
        }
        
        super.setAdditionalNodeFilter(storedAdditionalNodeFilter);
    }
    
    public NodeFilter getAdditionalNodeFilter()
    {
        // The instance's own filter is returned only while nothing is stored.
        if (storedAdditionalNodeFilter == null)
        {
            return super.getAdditionalNodeFilter();
        }
        else
        {
            return storedAdditionalNodeFilter;
        }
    }
    
    
    
    @Override
    protected ActionEnableChecker createEnableChecker()
    {
        return new SetColorNodeEnableChecker();
    }
    
    
    
    
    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
    {
        return new SetColorActionExecutor(event);
    }

    
    
    
    private class SetColorActionExecutor
    extends AsynchronousExecutor
    {
        
        public SetColorActionExecutor(ActionEvent event)
        {
            super(event);
        }
    
        
        protected void performAction(Node node, ResponseHandler responseHandler)
        throws
            CommandFailedException,
            OperationVetoException
        {
            // The true and false events bracket the property change and the flush for the response
            // handler's listeners.
            responseHandler.fireOperationEvent(node, "SetColor", true);
            if (propertyValue != null)
            {
                // Writes the value under the COLOR_INHERIT key derived with INHERIT; the
                // value-less instance removes that same key instead.
                node.properties().set(PropertyKey.COLOR_INHERIT.deriveKey(0, PropertyKey.INHERIT), propertyValue);
            }
            else
            {
                node.properties().remove(PropertyKey.COLOR_INHERIT.deriveKey(0, PropertyKey.INHERIT));
            }
            // Runs after the local change and covers every key sharing COLOR_INHERIT's property
            // name, starting from this node.
            RecursiveFlushPropertiesCommand.create(PropertyKey.getAllKeys(PropertyKey.COLOR_INHERIT.getPropertyName()), true).execute(responseHandler, node);
            responseHandler.fireOperationEvent(node, "SetColor", false);
        }

        
        protected boolean showDialog(Component parent, Object preparedValue)
        throws
            Exception
        {
            // No dialog: returning true lets the action proceed immediately.
            return true;
        }
    }
    
    
    
    
    
    private static class SetColorNodeEnableChecker
    extends AbstractActionEnableChecker
    {
        // saved search nodes are excluded
        private static final NodeFilter NOT_SAVED_SEARCH = Filters.not(SearchUtilities.SEARCH_NODE_FILTER);
        
        public SetColorNodeEnableChecker()
        {
            // Handles update events; acceptance of a project depends on its connection state,
            // which can change.
            setHandleUpdateEvents(true);
        }
        
        
        /**
         * Only DbNodes qualify, and a project must be connected. History entries, messages,
         * deleted files, deleted-items folders and saved searches are refused, while any other
         * DbNode is accepted.
         */
        public boolean acceptNode(Node node) throws CommandFailedException
        {
            if (node instanceof DbNode)
            {
                if (node instanceof ProjectNode) 
                {
                    return ((ProjectNode)node).isConnected();
                }
                else
                {
                    return !(node instanceof HistoryNode || node instanceof MessageNode || node instanceof DeletedFileNode || node instanceof DeletedItemsFolderBaseNode)
                    && NOT_SAVED_SEARCH.accept(node);
                }
            }
            else
            {
                return false;
            }
        }
        
        
        public Collection getKeys()
    	{
    		// Only the saved-search filter's keys are reported.
    		return NOT_SAVED_SEARCH.getKeys();
    	}
    }
}
