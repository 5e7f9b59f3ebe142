/*
 * Admin menu entry for planning backups: it supplies its icon and localized name, reuses that name
 * as its short description, and opens a ScheduleBackupScreen.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.project.backup.ScheduleBackupScreen;
import net.lorrerel.GUI.admin.util.AdminResources;

/**
 * Fügt den Menueintrag "Backup planen" hinzu.
 * 
 */
public class ScheduleBackupMenuItem implements AdminMenuItem
{
    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_SCHEDULE_BACKUP");
    }

    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString(
            "net.lorrerel.GUI.admin.project.ScheduleBackupScreen.MenuString");
    }

    public String getShortDescription()
    {
        return getDisplayName();
    }

    public Component createScreen()
    {
        // The screen receives this menu item, so it can refer to the entry that opened it.
        return new ScheduleBackupScreen(this);
    }
}
