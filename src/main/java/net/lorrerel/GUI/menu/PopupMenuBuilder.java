package net.lorrerel.GUI.menu;

import java.awt.event.InputEvent;

/**
 * A menu builder in case the context menu depends on a certain object
 */
public interface PopupMenuBuilder {
    /**
     * The event lets the builder pick its menu from the clicked object; the builder decides what
     * is returned.
     */
    MenuCreator getPopupMenu(InputEvent firingEvent);
}
