package net.lorrerel.GUI.menu;

/**
 * Both keys map to the same DATABASE section, so main menu and popup share the id.
 */
public class MenuSectionKeys {
	/** Contains project related actions. */
	public static final String MENU_FILE_PROJECT = SectionId.DATABASE.toString();

	/** Contains project related actions. */
	public static final String POPUP_PROJECT = SectionId.DATABASE.toString();

}
