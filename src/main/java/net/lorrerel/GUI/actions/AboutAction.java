/*
 * Menu action that shows the about dialog over the frame of the component that fired the event,
 * with small and large info icons and no accelerator.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.dialogs.AboutDialog;

public class AboutAction extends AbstractGUIAction
{
	protected static final String ICON_RESOURCE = "images/icon_info.png";
	protected static final String LARGE_ICON_RESOURCE = "images/icon_info_large.png";

	public AboutAction()
	{
		// Passing -1 leaves the accelerator unset, because the base constructor skips
		// setAcceleratorKey for that value.
		super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
		setShowsDialog(true);
		setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		AboutDialog aboutDialog = new AboutDialog(getParentFrame(event));
		aboutDialog.setVisible(true);
	}
}
