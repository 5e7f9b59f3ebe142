/*
 * Runs the logger view command on selected nodes whose mime type is one of the configured mime
 * types, except the three effect types in STOP_LIST. The enable checker is built from that
 * filtered list. The executor shows no dialog and creates and runs a command for each node.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.LoggerViewCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

public class LoggerViewAction extends AbstractNodeAction
{
	/**
	 * Unmodifiable, so code outside this class can read the excluded effect types but cannot
	 * change them.
	 */
	public static final List<String> STOP_LIST = Collections.unmodifiableList
		( Arrays.asList( new String[] { 
			         AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT,
				 AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT,
				 AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT
			 } )
		  );

    public LoggerViewAction()
    {
        super( false );
        setShowsDialog( false );
    }

    protected ActionEnableChecker createEnableChecker()
    {
        final MimeTypeNodeFilter filter = new MimeTypeNodeFilter();

        // Each configured mime type is accepted unless it is on the stop list; for example, the
        // rendered-effect type is skipped and never enables the action.
        for( String mimeType : InterplayUtil.getAvidMimeTypes() )
        {
		if( STOP_LIST.contains( mimeType ) )
		{
			continue;
		}

            filter.accept( mimeType );
        }

        return new NodeFilterEnableChecker( filter, false );
    }

    public AsynchronousExecutor createAsynchronousExecutor( final ActionEvent event )
    {
        return new LoggerViewActionExecutor( event );
    }

    private class LoggerViewActionExecutor extends AsynchronousExecutor
    {

        public LoggerViewActionExecutor( final ActionEvent event )
        {
            super( event );
        }

        protected boolean showDialog( final Component parent, final Object preparedValue )
        {
            // Always true, so the command runs without a confirmation step.
            return true;
        }

        @SuppressWarnings( { "unchecked" } )
        protected void performAction( final Node node, final ResponseHandler responseHandler ) throws CommandFailedException, OperationVetoException
        {
            // The command is created and executed once for each node passed to performAction.
            LoggerViewCommand command = LoggerViewCommand.create();
            command.execute( responseHandler, node );
        }
    }

}
