/*
 * Implements MessageHandler by logging only: exceptions go to the class logger at SEVERE with
 * message and throwable, success messages are also logged at SEVERE, and the parent component is
 * ignored.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DefaultMessageHandler
 * - logs exceptions and messages via the class logger
 */
public class DefaultMessageHandler implements MessageHandler {
	private static final Logger LOG = Logger.getLogger(DefaultMessageHandler.class.getName());

	
	
	@Override
	public void handleExceptionGUIThread(Component parent, Throwable t, String message) {
		LOG.log(Level.SEVERE, message, t);
	}

	@Override
	public void handleSuccessGUIThread(Component parent, String message) {
		LOG.log(Level.SEVERE, message);
	}

}
