package com.dratetro.workgroup.gui.admin.settings;

import java.awt.Component;
import java.util.concurrent.ExecutorService;

import net.lorrerel.JXDK.Node;

/**
 * A component intended as one of several tabs in a settings user interface.
 */
public interface ApplicationDatabaseSettingsPanel {
//	CHECKSTYLE LINE OFF: JavadocMethod
	/**
	 * The component to display.
	 * 
	 * @return Component to display.
	 */
	Component getComponent();

	/**
	 * The name of this tab.
	 * 
	 * @return Name to apply to the tab.
	 */
	String getDisplayName();

	/**
	 * Load settings in the implementation.
	 * 
	 * @param node Node to load settings from.
	 * @param dispatcher Dispatcher in which to run the load activity.
	 */
	void loadSettings(Node node, ExecutorService dispatcher);

	/**
	 * Save the settings in the implementation.
	 * 
	 * @param node Node to save settings to.
	 * @param dispatcher Dispatcher in which to run the save activity.
	 */
	void saveSettings(Node node, ExecutorService dispatcher);
//	CHECKSTYLE LINE ON: JavadocMethod
}
