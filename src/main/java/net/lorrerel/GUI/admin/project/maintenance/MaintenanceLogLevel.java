package net.lorrerel.GUI.admin.project.maintenance;

import java.util.logging.Level;

/**
 * <code>MaintenanceLogLevel</code> is a collection of <code>Level</code>s
 * relevant for logging in the maintenance system.
 *
 */
public class MaintenanceLogLevel extends Level {

    /**
     * Log lines that should only appear if "verbose" is on.
     */
    public static final Level VERBOSE = new MaintenanceLogLevel("VERBOSE", Level.SEVERE.intValue() + 50);

    /**
     * Log lines that should appear for the user (always appear).
     */
    public static final Level USER = new MaintenanceLogLevel("USER", Level.SEVERE.intValue() + 100);

    protected MaintenanceLogLevel(String name, int value) {
        super(name, value);
    }
}
