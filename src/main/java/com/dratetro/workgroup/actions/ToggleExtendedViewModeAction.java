/*
 * Switches the current switch pane into or out of extended view mode. The keyboard shortcut comes
 * from the UI defaults, and the action does nothing when no pane is current.
 */
package com.dratetro.workgroup.actions;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;

public class ToggleExtendedViewModeAction extends AbstractGUIAction
{
	private static final String ICON_RESOURCE = "images/icon_toggle_view_mode.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_toggle_view_mode_large.png";
	
    /**
	 * Creates a new instance of ToggleExtendedViewModeAction.
	 * 
	 */
	public ToggleExtendedViewModeAction()
	{
		super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
		// If UIManager holds no value for this key, null is cast and set as the accelerator.
		this.setAcceleratorKey((KeyStroke) UIManager.get("ToggleView.toggleKey.extendedMode")); //$NON-NLS-1$
		setShowsDialog(false);		
		this.setEnabled(true);
	}
	
	/**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e)
    {
    	// Looked up on each invocation, so the toggle applies to whichever pane is current at that
    	// moment.
    	NodeSwitchPane currentPane=SwitchPaneMonitor.getCurrentSwitchPane();
    	
    	if( currentPane != null )
    		currentPane.toggleExtendedViewMode();
    }
}
