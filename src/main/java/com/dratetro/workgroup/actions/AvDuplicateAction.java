/*
 * Menu action that duplicates selected clips and sequences by running a duplicate command.
 * createEnableChecker enables it only for nodes outside the archive project that pass
 * DuplicateFilter: one of five clip or sequence MIME types, AAF metadata, not hidden, and a
 * mob-complete flag other than "0". When triggered, the action hands the pre/post executor and the
 * event to DuplicateActionExecutor, whose performAction fires an operation event and runs the
 * command on the node it is given.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.AvDuplicateCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.actions.PrePostAsynchronousExecutor;
import net.lorrerel.GUI.actions.PrePostNodeActionExecuter;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Duplicate a asset copy of master.
 * 
 */
public class AvDuplicateAction extends AbstractNodeAction
{

    // *****************************************************************************
    // Instance Variables.
    // *****************************************************************************    
    
    /** <code>PrePostNodeActionExecuter</code> to invoke */
    private PrePostNodeActionExecuter prePostExecutor;
    
    /**
     * Create an <code>AvDuplicateAction</code>.  
     *
     */
    public AvDuplicateAction()
    {
        this.setShowsDialog( false );
    }
    
    
    // *****************************************************
    // public methods
    // *****************************************************
    
    /**
     * Return the PrePostNodeActionExecuter.
     * 
     * @return The PrePostNodeActionExecuter currently configured on this action.
     */    
    public PrePostNodeActionExecuter getPrePostExecutor()
    {
    
        // Starts as null; createAsynchronousExecutor passes whatever is set at that moment, null
        // if setPrePostExecutor was never called.
        return this.prePostExecutor;
    }
    
    /**
     * Sets the pre/post executor.
     * @param prePostExecutor The new executor to use
     */
    public void setPrePostExecutor( PrePostNodeActionExecuter prePostExecutor )
    {
        
        this.prePostExecutor = prePostExecutor;
    }
    
    // *****************************************************
    // protected methods
    // *****************************************************    
    
    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#getNameLocalizationKey()
     */
    protected String getNameLocalizationKey()
    {
        
        return "com.dratetro.workgroup.actions.Duplicate.MenuName";
    }
    
    /**
     * Return the mnemonic name.
     * @return name
     */
    protected String getMnemonicLocalizationKey()
    {
        return "com.dratetro.workgroup.actions.Duplicate.Mnemonic";
    }

    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#createEnableChecker()
     */
    protected ActionEnableChecker createEnableChecker()
    {
        
        // Each accept(String) call adds a MIME type the filter will match: master clips, subclips,
        // their stereoscopic forms, and sequences.
        DuplicateFilter filter = new DuplicateFilter();
        filter.accept( AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP );
        filter.accept( AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP );
        filter.accept( AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP );
        filter.accept( AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP );
        filter.accept( AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE );
 
        
        // Combining with the online filter means archive-project nodes never enable the action,
        // whatever their type.
        NodeFilter ffilter = Filters.and( new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), 
                                        filter );
 
        return new NodeFilterEnableChecker( ffilter, true );
    }
    
    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#createAsynchronousExecutor(ActionEvent)
     */
    public AsynchronousExecutor createAsynchronousExecutor( ActionEvent source )
    {
        
        return new DuplicateActionExecutor( getPrePostExecutor(), source );
    }
    


    /**
     * Accepts only non-version nodes of the configured MIME types whose metadata type is AAF.
     */
    public static class AAFOnlyMimeTypeNodeFilter extends MimeTypeNodeFilter
    {
        
        /**
         * Shared by every instance; accept reads the metadata type through it with "OMF" as the
         * fallback, so nodes lacking the property are rejected.
         */
        private static final StringAttribute attribute = new StringAttribute( AvPropertyKeys.META_DATA_TYPE );
        
        public boolean accept( Node node ) throws CommandFailedException
        {

            if ( node == null )
            {
                return false;
            }
            
            // Version nodes are rejected before the MIME check runs.
            if ( node instanceof VersionNode )
            {
                return false;
            }
                    
            return super.accept( node ) && 
                   "AAF".equals( attribute.get( node, "OMF" ) );
        }            
        
        /**
         * Return the attributes to be included
         */
        public Collection<PropertyKey> getKeys()
        {
            // Returns the attribute's keys, the metadata type property that accept reads.
            return attribute.getKeys();
        }
    
    }
    
    private class DuplicateFilter extends AAFOnlyMimeTypeNodeFilter
    {
        public boolean accept(Node node) throws CommandFailedException 
        {
            if (super.accept(node))
            {
                // Hidden nodes are excluded; the cast assumes any node the parent filter accepts
                // is a DbNode.
                if (((DbNode)node).isHidden())
                {
                    return false;
                }
                // A missing mob-complete property defaults to "1", so only an explicit "0"
                // excludes the node; any other value, such as "2" or "", is accepted.
                String ewcString = node.properties().getString( AvPropertyKeys.MOB_COMPLETE_FORWARD, "1" ); 
                return !"0".equals( ewcString );
            } 
            else
            {
                return false;
            }
        }
    }
    
    /*******************************
     * Inner Classes
     *******************************/
    public class DuplicateActionExecutor extends PrePostAsynchronousExecutor
    {
        
        public DuplicateActionExecutor( PrePostNodeActionExecuter prePostExecutor, ActionEvent source )
        {
           super( prePostExecutor, source );
        }
        
        protected boolean showDialog( Component parent , Object preparedValue )
        {
            // Returns true without showing anything.
            return true;
        }
        
        public void performAction( Node node, ResponseHandler responseHandler ) throws CommandFailedException, OperationVetoException
        {
            // The event is fired before the command is created, so listeners see the node even if
            // the command then fails.
            responseHandler.fireOperationEvent( node, "Duplicate", true );
            
            AvDuplicateCommand command = AvDuplicateCommand.create();
            
            command.execute( responseHandler, node );
        }
    }

}
