package net.lorrerel.GUI.events;

import java.util.EventListener;

/**
* The listener interface for receiving <code>PrintComponentEvents</code>.
*
*
* @see PrintComponentEvent
*/
public interface PrintComponentListener extends EventListener
{
	/**
	* Informs to end the printing.
	*
	* @param	event	The corresponding event
	*/
	public void printingEnded(PrintComponentEvent event);

	/**
	* Informs to update the print status message.
	*
	* @param	status	The new print status
	*/
	public void updatePrintStatus(String status);

	/**
	* Informs the event action to abort the printing.
	*
	* @return	boolean value that sets to true	when the operation has to be aborted
	*/
	public boolean isAborted();
}
