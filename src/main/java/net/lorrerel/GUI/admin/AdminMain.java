package net.lorrerel.GUI.admin;

import net.lorrerel.GUI.Main;

/**
 * Entry point for the admin client; the application class is given by name and created by Main.
 */
public class AdminMain extends Main {

    /** This attribute contains the fixed name of the maintenance logger. */
    public static final String MAINTENANCE_LOGGER_NAME = "net.lorrerel.GUI.admin.project.maintenance";

    /** Creates a new AdminMain instance by passing the AdminApplication class name to the super constructor. */
    public AdminMain() {
        super("net.lorrerel.GUI.admin.AdminApplication");
    }

    /** {@inheritDoc} */
    protected void initProductConfiguration() {
        super.initProductConfiguration();
        // Admin settings are added after the base product configuration has been set up.
        addProductConfiguration("/net/lorrerel/GUI/admin/admin-configuration.xml");
    }

    /** Main function to start this application. */
    public static void main(String[] args) {
        new AdminMain().start(args);
    }
}
