package net.lorrerel.JXDK.commands.backup;

import net.lorrerel.common.ToStringHelper;

/**
 * The backup the server is running: the database (project) it backs up and how far it got.
 */
public final class BackupInfo {
    /**
     * The steps of a backup, in the order the server runs them; the server reports a step by its
     * ordinal.
     */
    public enum State {
        PREPARING, COPYING_METADATA, COPYING_STREAMED_PROPERTIES, FINALIZING, UNDEFINED;

        static State valueOf(int serverValue) {
            // Server values 0..3 map to the steps in declaration order. Anything else, including 4
            // and negatives, gives UNDEFINED. Reordering the constants changes this mapping, and
            // UNDEFINED must stay last.
            return serverValue >= 0 && serverValue < UNDEFINED.ordinal() ? values()[serverValue] : UNDEFINED;
        }
    }

    private final String database;
    private final State state;

    public BackupInfo(String database, State state) {
        // Both are required; there is no "unknown database" form.
        if (database == null) throw new NullPointerException("database");
        if (state == null) throw new NullPointerException("state");
        this.database = database;
        this.state = state;
    }

    /** @return the name of the database being backed up */
    public String getDatabase() {
        return database;
    }

    public State getState() {
        return state;
    }

    public String toString() {
        return new ToStringHelper(this).append("database", database).append("state", state).toString();
    }
}
