package net.lorrerel.GUI.admin.project;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;

/**
 * MenuItem zum Anzeigen der Projektinformationen.
 * 
 */
public class ViewProjectInfoMenuItem extends AbstractAdminMenuItem
{
    /**
     * Erzeugt eine neue Instanz.
     */
    public ViewProjectInfoMenuItem()
    {
        // A null title leaves the title handling to AbstractAdminMenuItem.
        this(null);
    }

    /**
     * Erzeugt eine neue Instanz.
     * 
     * @param title
     *            Titel des Eintrags.
     */
    public ViewProjectInfoMenuItem(String title)
    {
        super(title);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AdminMenuItem#getLargeIcon()
     */
    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_PROJECT_INFO");
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AbstractAdminMenuItem#getDisplayName()
     */
    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString(
            "net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.MenuString");
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AbstractAdminMenuItem#getShortDescription()
     */
    public String getShortDescription()
    {
        // The short description reuses the display name, overriding the base class version.
        return getDisplayName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AdminMenuItem#createScreen()
     */
    public Component createScreen()
    {
        // Each call creates a fresh ProjectInfoScreen that receives this item.
        return new ProjectInfoScreen(this);
    }
}
