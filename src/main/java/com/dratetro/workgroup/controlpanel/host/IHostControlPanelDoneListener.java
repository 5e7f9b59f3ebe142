package com.dratetro.workgroup.controlpanel.host;

/**
 * Told when the user closed the host control panel.
 */
public interface IHostControlPanelDoneListener
{
	void done();
}
