package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.JXDKLocalization;

/**
 * <p/>
 * The enumeration to represent the project migration state.
 */
public enum ProjectMigrationState {
    
    MIGRATION_STATE_UNDEFINED,
    MIGRATION_STATE_REQUIRES_MIGRATION,
    MIGRATION_STATE_OK,
    MIGRATION_STATE_PROJECT_DELETED;

    /**
     * Return the received enumeration as string. This will be used for GUI
     * representation.
     *
     * @return Return the received enumeration as string.
     */
    public String toString() {
        // UNDEFINED and any unlisted state fall to the default label; every label is looked up
        // again on each call.
        String retString = null;
        switch (this) {
            case MIGRATION_STATE_REQUIRES_MIGRATION: {
                retString = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.commands.ProjectMigrationState.needsMigration");
                break;
            }
            case MIGRATION_STATE_OK: {
                retString = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.commands.ProjectMigrationState.OK");
                break;

            }
            case MIGRATION_STATE_PROJECT_DELETED: {
                retString = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.commands.ProjectMigrationState.projectdeleted");
                break;
            }
            default: {
                retString = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.commands.ProjectMigrationState.undefined");
                break;
            }
            
        }
        return retString;
    }
}
