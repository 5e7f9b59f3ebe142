/*
 * Holds one shared scheduled thread pool for GUI helpers. Its core size is read from
 * configuration, defaulting to 5, and its threads come from the factory Dispatchers supplies.
 */
package net.lorrerel.GUI.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.job.Dispatchers;

public class GUIExecutorServices {
    /**
     * Built in the static initializer, so the configuration key is read once when the class is
     * first used.
     */
    private static GUIExecutorServices instance = new GUIExecutorServices();

    private ScheduledExecutorService scheduledExecutorService;

    private GUIExecutorServices() {
        int corePoolSize = Configuration.getInstance().getInt(
                "net.lorrerel.GUI.util.GUIExecutorServices.scheduledExecutorService.corePoolSize", 5);
        scheduledExecutorService = Executors.newScheduledThreadPool(corePoolSize,
                Dispatchers.createDaemonThreadPool());
    }

    public static GUIExecutorServices getInstance() {
        return instance;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }
}
