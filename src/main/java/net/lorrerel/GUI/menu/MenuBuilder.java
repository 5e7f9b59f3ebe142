package net.lorrerel.GUI.menu;

/**
 * Interface of a menu builder. Creates the main menu structure and the popup
 * menu structure.
 */
public interface MenuBuilder extends MainMenuBuilder, PopupMenuBuilder {

}
