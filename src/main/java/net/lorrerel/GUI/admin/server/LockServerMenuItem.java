package net.lorrerel.GUI.admin.server;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;

/**
 * The menu item that can be used to access the Lock Server feature.
 */
public class LockServerMenuItem extends AbstractAdminMenuItem {
    
    /**
     * Creates a menu item that can be used to access the Lock Server feature.
     */
    public LockServerMenuItem() {
        // The leading spaces indent the label within the admin menu.
        super("    " + AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.MenuString"));
    }

    /**
     * Creates and returns an instance of {@link net.lorrerel.GUI.admin.server.LockServerScreen}.
     *
     * @return a new instance of {@link net.lorrerel.GUI.admin.server.LockServerScreen}.
     * @see net.lorrerel.GUI.admin.AbstractAdminMenuItem#createScreen()
     */
    public Component createScreen() {
        // A new screen is created on every call, with this menu item passed to it.
        return new LockServerScreen(this);
    }
    
    @Override
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_LOCK_SERVER");
    }
 
}
