/*
 * Previews the selected nodes. For a single node it first asks the activation framework for a
 * "preview" command on the node's MIME-type data source, and falls back to a slideshow dialog.
 * More than one node goes straight to the slideshow, and a null selection shows the workspace
 * node. Enablement uses a PermissionEnableChecker for PreviewPermission with multi-selection
 * allowed.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.dialogs.SlideshowDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.security.PreviewPermission;
import net.lorrerel.common.Log;

public class PreviewAction extends AbstractNodeSelectionAction {

    private static final String ICON_RESOURCE = "images/icon_preview.png";
    private static final String ICON_RESOURCE_LARGE = "images/icon_preview_large.png";
    
    
    
    
    public PreviewAction() {
        super( ICON_RESOURCE, ICON_RESOURCE_LARGE, -1);
        setShowsDialog( true );
        setEnabled( true );
    }
    
    
    
    /**
     * Initializes the enabling state of this action.
     */
    protected ActionEnableChecker createEnableChecker() {
        return new PermissionEnableChecker( new PreviewPermission(), true );
    }

    
    
    public void actionPerformed( ActionEvent evt ) {
        try {
            List nodes = getSelectedNodes();
            if( nodes!=null ) {
                // try via activation framework. If no command or a component is returned
                // from #getCommand, the slideshow dialog is used.
                if( nodes.size()==1 ) {
                    // If the returned command is non-null and not a Component, the method ends
                    // here without opening the slideshow.
                    Object cmd = ActivationUtilities.getCommand( "preview", new NodeMimeTypeDataSource((Node)nodes.get(0)) );
                    if( cmd==null || (cmd instanceof Component) ) {
                        showDialog( nodes );
                    }
                } else {
                    showDialog( nodes );
                }
            } else {
                // A null selection previews the workspace root as a one-element list.
                showDialog( Collections.singletonList( WorkspaceNode.getInstance() ));
            }
        } catch( Exception ex ) {
            // Any failure, including one from the activation lookup, is logged and shown to the
            // user rather than propagated.
            Log.write( ex );
            ShowMessageDialogInvoker.handleException( getParentFrame(), ex );
        }
    }
    
    
    
    /**
     * A new SlideshowDialog is built on each call and given the node list before it becomes
     * visible.
     */
    private void showDialog( List nodes ) {
        SlideshowDialog dlg = new SlideshowDialog();
        dlg.setNodes( nodes );
        dlg.setVisible( true );
    }
    
}
