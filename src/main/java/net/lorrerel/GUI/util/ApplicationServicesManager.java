package net.lorrerel.GUI.util;

import java.awt.Window;

/**
 * Holds application wide services such as the lifecycle and the main window.
 */
public class ApplicationServicesManager {
	/**
	 * Created lazily on the first getInstance call; the synchronized accessor keeps concurrent
	 * first calls from building two managers.
	 */
	private static ApplicationServicesManager INSTANCE;

	/**
	 * Starts with the default lifecycle, so callers get a non-null value until the application
	 * installs its own; passing null to the setter removes that guarantee.
	 */
	private volatile ApplicationLifecycle app = new DefaultApplicationLifecycle();
	private volatile Window mainWindow;

	/**
	 * Creates the services manager.
	 */
	private ApplicationServicesManager() {

	}

	/**
	 * Returns the services manager as a singleton.
	 * 
	 * @return the services manager.
	 */
	public static synchronized ApplicationServicesManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ApplicationServicesManager();
		}
		return INSTANCE;
	}

	/**
	 * Sets the ApplicationLifecycle implementation provided by the running application
	 * 
	 * @param lifecycle
	 *            current ApplicationLifecycle implementation
	 */
	public synchronized void setApplicationLifecycle(ApplicationLifecycle lifecycle) {
		this.app = lifecycle;
	}

	/**
	 * Returns the ApplicationLifecycle
	 * 
	 * @return ApplicationLifecycle implementation
	 */
	public synchronized ApplicationLifecycle getLifecycle() {
		return this.app;
	}

	/**
	 * Nothing initializes the main window, so getMainWindow returns null until this has been
	 * called.
	 */
	public synchronized void setMainWindow(Window w) {
		mainWindow = w;
	}

	public synchronized Window getMainWindow() {
		return mainWindow;
	}

}
