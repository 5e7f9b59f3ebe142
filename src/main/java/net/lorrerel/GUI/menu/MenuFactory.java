package net.lorrerel.GUI.menu;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;

/**
 * Creates menu bars and popup menus from builders.
 */
public interface MenuFactory {

    /**
     * Assigns the menu to the given frame.
     *
     * @param frame
     *            the frame to assign the menu to
     * @param jMenuBar
     *            the menu bar to assign
     */
    void assignMenuBar(Frame frame, MainMenuBuilder jMenuBar);

    /**
     * Creates a popup menu for the given input event.
     *
     * @param menuBuilder
     *            the menu builder to create the menu structure
     * @return the popup menu as a {@link PopupMenuAdapter}.
     */
    PopupMenuAdapter showPopupMenu(InputEvent mouseEvent, PopupMenuBuilder menuBuilder);

    /**
     * Creates a popup menu for the given component.
     *
     * @param menuBuilder
     *            the menu builder to create the menu structure
     * @return the popup menu as a {@link PopupMenuAdapter}.
     */
    PopupMenuAdapter showPopupMenu(Component component, PopupMenuBuilder menuBuilder);
}
