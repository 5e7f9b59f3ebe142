/*
 * Lists the host types a remote project can have, each with a database name and a display name.
 * ONLINE and ARCHIVE fetch their display names from GuiLocalization by resource key on every call,
 * while ARCHIVE_TRACKING returns one fixed string for both names.
 */
package com.dratetro.workgroup.gui.model.tracking;

import net.lorrerel.GUI.GuiLocalization;

import org.jetbrains.annotations.NonNls;

public enum HostType
{
    ONLINE
    {
        String getDisplayName()
        {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.model.tracking.HostType.Online");
        }

        @NonNls
        String getName()
        {
            return "online_database";
        }
    },
    ARCHIVE
    {
        String getDisplayName()
        {
            return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.model.tracking.HostType.Archive");
        }

        @NonNls
        String getName()
        {
            return "archive_database";
        }
    },
    /**
     * The display name is not localized and is the same string as getName.
     */
    ARCHIVE_TRACKING
    {
        String getDisplayName()
        {
            return "archive_Tracking";
        }

        @NonNls
        String getName()
        {
            return "archive_Tracking";
        }        
    };

    /**
     * @return The database name for the host type: "online_database", "archive_database",
     * "archive_Tracking".
     */
    @NonNls
    abstract String getName();

    /**
     * @return The display name
     */
    abstract String getDisplayName();
}
