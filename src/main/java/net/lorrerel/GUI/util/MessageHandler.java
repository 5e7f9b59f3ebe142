package net.lorrerel.GUI.util;

import java.awt.Component;

/**
 * Simple interface to make pluggable translating exceptions into messages.
 *
 */
public interface MessageHandler
{
	/**
	 * Opens an error dialog with a translated message of the throwable.
	 * This method runs on the GUI thread
	 */
	public void handleExceptionGUIThread(Component parent, Throwable throwable, String winTitle);

	/**
	 * Shows a success message of the given operation.
	 * This method runs on the GUI thread
	 */
	public void handleSuccessGUIThread(Component parent, String message);
}
