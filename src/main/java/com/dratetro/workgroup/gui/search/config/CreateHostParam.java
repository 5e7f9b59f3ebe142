package com.dratetro.workgroup.gui.search.config;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;

/**
 * Parameter pattern for the default and federated search host creation panels.
 */
public interface CreateHostParam {


	/**
	 * Update the "Ok" button status
	 */
	void updateButtons();


	/**
	 * Update the model.
	 */
	void reloadModel();


	/**
	 * Get the remote host model
	 */
	RemoteHostModel getHostModel();


	/**
	 * call panel to add and create the hosts
	 */
	void addAndCreateHostItem();
}
