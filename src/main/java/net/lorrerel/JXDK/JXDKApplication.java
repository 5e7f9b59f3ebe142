/*
 * Base class for a launcher: start() buffers log records in memory, logs JVM and OS properties,
 * installs a default uncaught-exception handler, then runs a fixed chain of initialization steps
 * before handing control to the subclass's run(). The chain goes configuration, version info,
 * protocol-handler system property, command line, assertion status, log configuration,
 * localization and context class loader, in that order. Any Throwable from the chain or from run()
 * is logged, printed, followed by the buffered log messages on stderr, and the process exits with
 * status 1. Subclasses add configuration resources through initProductConfiguration and read the
 * parsed arguments through getCommandLine.
 */
package net.lorrerel.JXDK;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URISyntaxException;
import java.nio.channels.FileLockInterruptionException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.lorrerel.JXDK.util.CommandlineUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.log.LogManagerUtilities;
import net.lorrerel.common.log.MemoryHandler;
import net.lorrerel.common.module.InvalidModuleException;

public abstract class JXDKApplication {
	/**
	 * Null until start reaches the handleCommandLine step; after that it holds the parsed list or
	 * an empty list.
	 */
	private List<String> commandLine;
	/**
	 * Set once initLog has finished, so a repeated call leaves the log configuration and the error
	 * managers as they are.
	 */
	private boolean loggerInitialized = false;

	public final void start(String... args) {

		// Init an in memory log first, mainly to have a copy of the log if a failure occurs but also for processes
		// that generate a log before configuration loading. If configuration file is used it will replace the current
		// one
		initInMemoryLog();

		// When initInMemoryLog replaced the default configuration, these startup lines are held by
		// the MemoryHandler and can be replayed on stderr if initialization fails.
		getLogger().log(Level.INFO, "======= Starting " + this.getClass().getName() + " =======");
		getLogger().log(Level.INFO, "java.version       = " + (System.getProperty("java.version")));
		getLogger().log(Level.INFO, "java.vendor        = " + (System.getProperty("java.vendor")));
		getLogger().log(Level.INFO, "java.home          = " + (System.getProperty("java.home")));
		getLogger().log(Level.INFO, "java.class.version = " + (System.getProperty("java.class.version")));
		getLogger().log(Level.INFO, "java.class.path    = " + (System.getProperty("java.class.path")));
		getLogger().log(Level.INFO, "java.library.path  = " + (System.getProperty("java.library.path")));
		getLogger().log(Level.INFO, "os.name            = " + (System.getProperty("os.name")));
		getLogger().log(Level.INFO, "os.arch            = " + (System.getProperty("os.arch")));
		getLogger().log(Level.INFO, "os.version         = " + (System.getProperty("os.version")));
		getLogger().log(Level.INFO, "user.language      = " + (System.getProperty("user.language")));
		getLogger().log(Level.INFO, "user.region        = " + (System.getProperty("user.region")));
		getLogger().log(Level.INFO, "file.encoding      = " + (System.getProperty("file.encoding")));

		// Installed before the try block, so exceptions escaping other threads during
		// initialization or run() are logged at SEVERE through java.util.logging.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
		
		// Configuration comes first because initAssertionStatus and initContextClassLoader read
		// Configuration.getInstance(); run() is reached only after every step has returned without
		// throwing.
		try {
			initConfiguration();
			initVersionInfo();
			initSystemProperties();
			commandLine = handleCommandLine(args);
			initAssertionStatus();
			initLog();
			initLocalization();
			initContextClassLoader();
			run();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Failed to initialize", t);
			t.printStackTrace();
			// Only the message text of each buffered record is printed, without its parameters or
			// attached throwable; nothing is printed when the root logger has no MemoryHandler.
			MemoryHandler memHandler = LogManagerUtilities.getHandlerOfClass(LogManager.getLogManager().getLogger(""), MemoryHandler.class);
			if (memHandler != null && memHandler.getRecords() != null) {
				System.err.println("Log traces:");
				for (LogRecord rec : memHandler.getRecords()) {
					System.err.println(rec.getMessage());
				}
			}
			// Status 1 ends the JVM even while non-daemon threads are still running.
			System.exit(1);
		}
	}

	private void initLocalization() {
	}

	protected void initProductConfiguration() {

	}

	/**
	 * The path is resolved by getResource against the runtime subclass, so a leading slash makes
	 * it absolute on the class path; a missing resource yields null.
	 */
	protected void addProductConfiguration(String resourceLocation) {
		Configuration.addProductConfiguration(getClass().getResource(resourceLocation));
	}

	/**
	 * The JXDK resource is added before the subclass hook, and Configuration.getInstance() is
	 * called only after both have added their resources.
	 */
	private void initConfiguration() {
		addProductConfiguration("/net/lorrerel/JXDK/jxdk-configuration.xml");
		initProductConfiguration();
		Configuration.getInstance();
	}

	private void initVersionInfo() throws URISyntaxException, IOException, InvalidModuleException {
		// The returned string is discarded; only an exception thrown here matters, since it
		// reaches start's catch and stops startup.
		JXDKUtilities.getProductVersionCompleteString();
	}

	private void initSystemProperties() {
		// protocol.handlers
		String handlerPkgsPropName = "java.protocol.handler.pkgs";
		String currentHandlers = System.getProperty(handlerPkgsPropName);
		// Appends with the "|" separator the property expects: "a.b" becomes
		// "a.b|net.lorrerel.io.http.handler", and an unset property becomes just
		// "net.lorrerel.io.http.handler".
		System.setProperty(handlerPkgsPropName, (currentHandlers == null ? "" : currentHandlers + "|")
				+ "net.lorrerel.io.http.handler");
	}

	private void initAssertionStatus() {
		if (Configuration.getInstance().isDebug()) {
			// Applies to classes in net.lorrerel and its subpackages that this loader initializes
			// after the call; classes already initialized keep their status.
			this.getClass().getClassLoader().setPackageAssertionStatus("net.lorrerel", true);
		}
	}

	private void initLog() throws IOException {
		// Only do it once please
		if (!loggerInitialized) {
			// An XML logger configuration takes precedence; otherwise a default log configuration
			// is set up only when LogManagerUtilities reports the default configuration.
			if (Configuration.getLoggerXMLConfiguration() != null) {
				Configuration.loadLoggerXMLConfiguration();
			} else {
				if (LogManagerUtilities.isDefaultConfiguration()) {
					Configuration.getInstance().initDefaultLogConfiguration();
				}
			}

			// One shared error manager goes to each handler the root logger has at this moment;
			// handlers added later keep their own.
			ErrorManager manager = new ChattyErrorManager();

			for (Handler handler : Logger.getLogger("").getHandlers()) {
				handler.setErrorManager(manager);
			}

			loggerInitialized = true;
		}
	}

	/**
	 * 0 gives ALL, 1 INFO, 2 WARNING and 3 SEVERE; any other value, such as 5 or -1, gives OFF.
	 */
	protected static Level convertLevel(int logLevel) {
		Level level;
		if (logLevel == 0) {
			level = Level.ALL;
		} else if (logLevel == 1) {
			level = Level.INFO;
		} else if (logLevel == 2) {
			level = Level.WARNING;
		} else if (logLevel == 3) {
			level = Level.SEVERE;
		} else {
			level = Level.OFF;
		}
		return level;
	}

	protected abstract void run() throws Exception;

	private void initInMemoryLog() {
		// Check if a default configuration is loaded
		if (LogManagerUtilities.isDefaultConfiguration()) {
			// Configuration to store all logging records in memory in order to output them in case of failure to
			// start
			Map<String, String> configuration = new HashMap<>();
			// Level ALL lets every record through to the MemoryHandler, the only handler named.
			configuration.put(".level", Level.ALL.toString());
			configuration.put("handlers", MemoryHandler.class.getName());
			LogManagerUtilities.setConfiguration(configuration);
		}
	}

	private void initContextClassLoader() {
		// make sure Configuration and PluginLoader are instantiated
		Configuration.getInstance();
		PluginLoader.getInstance();
		// Affects only the thread calling start, which goes on to call run() with
		// PluginClassLoader as its context loader.
		Thread.currentThread().setContextClassLoader(PluginClassLoader.getInstance());
	}

	private static Logger getLogger() {
		return Logger.getLogger(JXDKApplication.class.getName());
	}

	protected List<String> getCommandLine() {
		return commandLine;
	}

	private File getLogFile() throws IOException {
		File path = FileUtilities.getLogFolder(true);
		File logFile = new File(path, Configuration.getInstance()
				.getString("net.lorrerel.common.Log.fileName"));
		logFile.createNewFile();
		return logFile;
	}

	private List<String> handleCommandLine(String[] args) {
		// Null or empty args give an immutable empty list; a parsing failure is logged and also
		// yields the empty list, so startup goes on.
		List<String> commandLine = Collections.<String> emptyList();
		if (args != null && args.length > 0) {
			try {
				commandLine = CommandlineUtilities.handleCommandLine(args);
			} catch (Exception ex) {
				getLogger().log(Level.SEVERE, "Failed to handle command line", ex);
			}
		}
		return commandLine;
	}

	private static class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		public void uncaughtException(Thread t, Throwable e) {
			// Ignore exceptions triggered by a thread being stopped
			if (!(e instanceof ThreadDeath)) {
				try {
					getLogger().log(Level.SEVERE, "Unhandled exception in thread " + t.getName(), e);
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * ErrorManager that reports every error to stderr, except those caused by interruption
	 *
	 */
	private static class ChattyErrorManager extends ErrorManager {
		@Override
		public synchronized void error(String msg, Exception ex, int code) {
			// Interruption-related exceptions are silently dropped; otherwise code 1 with message
			// "x" prints "java.util.logging.ErrorManager: 1: x" followed by any stack trace.
			if (!(ex instanceof InterruptedException || ex instanceof InterruptedIOException || ex instanceof FileLockInterruptionException)) {
				String text = "java.util.logging.ErrorManager: " + code;
				if (msg != null) {
					text = text + ": " + msg;
				}
				System.err.println(text);
				if (ex != null) {
					ex.printStackTrace();
				}
			}
		}
	}
}
