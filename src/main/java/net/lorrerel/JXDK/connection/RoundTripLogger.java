/*
 * Logs server round trips at FINEST. It attaches a ServerActivityListener to an ActivityInfo while
 * the logger is enabled at that level and detaches it when it is not. Start events log the input,
 * end events log the output, and start events for configured command names also log a stack trace.
 */
package net.lorrerel.JXDK.connection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.lorrerel.JXDK.events.ServerActivityEvent;
import net.lorrerel.JXDK.events.ServerActivityListener;
import net.lorrerel.common.Configuration;

/**
 * Listens to server round trip events and logs them to a {@link Logger}.
 */
class RoundTripLogger {
	
	private static final Logger logger = Logger.getLogger(RoundTripLogger.class.getName());
	private static final Level level = Level.FINEST;
	
	/**
	 * Read from Configuration once, when each instance is created; later configuration changes do
	 * not affect it.
	 */
	private final Set<String> stackTraceCommands = getStackTraceCommands(); 
	private ServerActivityListener listener;
	
	/**
	 * Re-checks the level on every LogManager configuration reload, and attaches or detaches the
	 * activity listener to match. The configuration listener is never removed, so the instance
	 * stays reachable through LogManager.
	 */
	private RoundTripLogger(final ActivityInfo info) {
		// Each LogManager configuration reload runs this check again.
		LogManager.getLogManager().addConfigurationListener(new Runnable() {
			public void run() {
				if (logger.isLoggable(level)) {
					registerListener(info);
				}
				else {
					unregisterListener(info);
				}
			}
		});
		if (logger.isLoggable(level)) {
			registerListener(info);
		}
	}

	public static void register(ActivityInfo info) {
		// Constructor handles everything
		new RoundTripLogger(info);
	}
	
	private synchronized void registerListener(ActivityInfo info) {
		// The null check stops a repeated reload from attaching a second listener.
		if (listener == null) {
			listener = new ServerActivityListener() {
				// Records go under the ServerActivityListener class name, so that logger's own
				// level filters them again.
				private Logger innerLogger = Logger.getLogger(ServerActivityListener.class.getName());
				public void handleServerActivity(ServerActivityEvent event) {
					if (event.isStartEvent()) {
						if (stackTraceCommands.contains(event.getActivityName())) {
							// The new Exception is never thrown; it only puts the caller's stack
							// trace into the record.
							innerLogger.log(level, event.getActivityName() + " caused server roundtrip", new Exception());
						}
						innerLogger.log(level, ">> " + event.getActivityName() + " " + event.getInput());
					}
					else {
						innerLogger.log(level, "<< " + event.getActivityName() + " " + event.getOutput());
					}
				}
			};
			info.addServerActivityListener(listener);
		}
	}

	private synchronized void unregisterListener(ActivityInfo info) {
		if (listener != null) {
			info.removeServerActivityListener(listener);
			listener = null;
		}
	}
	
	private static Set<String> getStackTraceCommands() {
		Set<String> stackTraceCommands;
		String commandList = Configuration.getInstance().getString("net.lorrerel.JXDK.connection.ActivityInfo.stackTraceCommandList", null);
		if (commandList == null) {
			stackTraceCommands = Collections.emptySet();
		}
		else {
			// For example, "a, b ,c" gives the set {a, b, c} after trimming.
			String[] commands = commandList.split(",");
			stackTraceCommands = new HashSet<String>();
			for (String command: commands) {
				stackTraceCommands.add(command.trim());
			}
		}
		return stackTraceCommands;
	}

}
