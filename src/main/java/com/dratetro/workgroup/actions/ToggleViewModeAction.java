/*
 * Toggles the view mode of the current switch pane, bound to F7. The action is always enabled and
 * does nothing when no pane is current.
 */
package com.dratetro.workgroup.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;

public class ToggleViewModeAction extends AbstractGUIAction
{
	/**
	 * Holds the pane from the latest invocation; it is overwritten before each use.
	 */
	private NodeSwitchPane currentPane;
	private static final String ICON_RESOURCE = "images/icon_toggle_view_mode.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_toggle_view_mode_large.png";
	
    /**
	 * Creates a new instance of ToggleViewModeAction.
	 * 
	 */
	public ToggleViewModeAction()
	{
		super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
		// With onKeyRelease set to true, F7 triggers the action on release.
		this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, true));
		setShowsDialog(false);		
		this.setEnabled(true);
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
	public void actionPerformed(ActionEvent e)
    {
    	// The pane is fetched again on each call, so the toggle follows the currently active pane.
    	currentPane=SwitchPaneMonitor.getCurrentSwitchPane();
    	
    	if( currentPane != null )
    		currentPane.toggleView(true);
    }
}
