/*
 * Builds a minimal main menu once in the constructor: a File submenu holding the quit action, the
 * standard help menu, and a debug submenu only when the configuration's debug flag is set.
 * getMainMenu returns that same MenuCreator on each call, and dispose releases nothing.
 */
package net.lorrerel.GUI.menu;

import net.lorrerel.GUI.actions.MemoryMeterAction;
import net.lorrerel.GUI.actions.QuitAction;
import net.lorrerel.GUI.actions.ServerActivityMonitorAction;
import net.lorrerel.GUI.actions.SwingInspectorAction;
import net.lorrerel.common.Configuration;

public class SimpleFileMenuBar implements MainMenuBuilder {
    private MenuCreator strucutre;

    public SimpleFileMenuBar() {
        final MenuCreator creator = new MenuCreator();
        final MenuCreator fileMenu = creator.createSubMenu(SectionId.FILE, new ResourceKey("net.lorrerel.GUI.FileMenu"));
        fileMenu.append(SectionId.EXIT, QuitAction.class);
        DefaultMenuFactory.helpMenu(creator);
        // add debug items
        if (Configuration.getInstance().isDebug()) {
            debugMenu(creator.createSubMenu(SectionId.DEBUG, new ResourceKey("net.lorrerel.GUI.DebugMenu")));
        }
        strucutre = creator;
    }


    private void debugMenu(final MenuCreator creator) {
        // The three debug actions go into a section named "Debug1" under EDIT, inside the debug
        // submenu.
        creator.append(SectionId.valueOf(SectionId.EDIT, "Debug1"), SwingInspectorAction.class, MemoryMeterAction.class, ServerActivityMonitorAction.class);
    }

    public MenuCreator getMainMenu() {
        return strucutre;
    }

    public void dispose() {

    }
}
