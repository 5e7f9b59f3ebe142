package net.lorrerel.GUI.menu;

/**
 * Supplies the main menu tree and releases its resources.
 */
public interface MainMenuBuilder {

    /**
     * Returns the top level menu (file, edit, help, ...).
     *
     * @return the top level, root menu.
     */
    MenuCreator getMainMenu();

    void dispose();
}
