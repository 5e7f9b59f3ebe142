/*
 * Gives admin code one shared instance through which to reach the scheduled executor for parallel
 * jobs; it owns no executor itself and asks the GUI-wide executor services on every call.
 */
package net.lorrerel.GUI.admin.util;

import java.util.concurrent.ScheduledExecutorService;

import net.lorrerel.GUI.util.GUIExecutorServices;

/**
 * Holds access to the scheduled executor service used for parallel jobs.
 */
public class AdminExecutorServices {
    private static AdminExecutorServices instance = new AdminExecutorServices();

    private AdminExecutorServices() {
    }

    public static AdminExecutorServices getInstance() {
        return instance;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return GUIExecutorServices.getInstance().getScheduledExecutorService();
    }
}
