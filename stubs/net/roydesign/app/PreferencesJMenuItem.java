// Stand-in for MRJ Adapter's net.roydesign.app.PreferencesJMenuItem (the Mac OS application-menu item), as a plain Swing menu item.
package net.roydesign.app;

import javax.swing.JMenuItem;

public class PreferencesJMenuItem extends JMenuItem {

	/** The Mac OS application menu holds this item on its own; plain Swing has no such menu. */
	public static boolean isAutomaticallyPresent() {
		return false;
	}
}
