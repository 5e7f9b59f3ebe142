/*
 * Toggles the thumbnail size of the current switch pane, bound to F8. The action is always enabled
 * and does nothing when no pane is current.
 */
package com.dratetro.workgroup.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;

public class ToggleThumbnailSizeAction extends AbstractGUIAction

{
	/**
	 * Holds the pane found on the latest invocation; it is replaced on every call.
	 */
	private NodeSwitchPane currentPane;
	private static final String ICON_RESOURCE = "images/icon_toggle_thumbnail_size.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_toggle_thumbnail_size_large.png";
	/**
	 * Creates a new instance of ToggleThumbnailSizeAction.
	 * 
	 */
	public ToggleThumbnailSizeAction()
	{
	    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
	    // The third argument true fires the shortcut when F8 is released, not when it is pressed.
	    this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
	    setShowsDialog(false);
	    this.setEnabled(true);
	}
	
	/**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e)
    {    
    	// Reassigned each time, so a pane that was current earlier is not reused.
    	currentPane=SwitchPaneMonitor.getCurrentSwitchPane();
    	
    	if( currentPane != null )
    		currentPane.toggleThumbnailSize(true);
    }
}
