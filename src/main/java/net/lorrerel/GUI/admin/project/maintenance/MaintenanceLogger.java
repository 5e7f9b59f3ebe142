package net.lorrerel.GUI.admin.project.maintenance;

import java.util.logging.Logger;

/**
 * The <code>MaintenanceLogger</code> is a Logger that performs the "log"
 * functions for a maintenance task.
 *
 */
public class MaintenanceLogger extends Logger {

    /**
     * This is public only to expose Logger's protected constructor. No behaviour is added.
     */
    public MaintenanceLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }
}
