package com.dratetro.workgroup.gui.search.config;

import java.awt.Component;

/**
 *	Classes implementing this interface encapsulate the logic to create
 *	the remote servers lists.
 */
public interface CreateHostItemSupport  {
	/**
	 *	enqueues a job to create a new server item.
	 *	The host will be added as well to the model.
	 *	<code>checkInputFields</code> must be called first.
	 */
	void createHostItem();

	/**
	 *	checks that the input fields are filled with plausible data.
	 */
	boolean checkInputFields();
	
	/**
	 *	resets the input fields.
	 */
	void resetInputFields();
	
	/**
	 *	called when the panel has been selected to the top level panel.
	 */
	void notifySelection();
	
	/**
	 *	Returns the java.awt.Component of this class.
	 */
	public java.awt.Component getComponent(); 
}
