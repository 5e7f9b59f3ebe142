/*
 * Boots the application through the JXDKApplication base class. It registers the GUI configuration
 * resource, then in run() builds the application from the class name given to the constructor and
 * starts it with the command line held by the base class.
 */
package net.lorrerel.GUI;

import java.util.logging.Logger;

import net.lorrerel.JXDK.JXDKApplication;

import org.jetbrains.annotations.NonNls;

public class Main extends JXDKApplication {

    //~ Static fields/initializers

    private final String appMainClass;

    private final static Logger LOG = Logger.getLogger(Main.class.getName());

    //~ Constructors

    public Main(@NonNls final String appMainClass) {
        // A null class name is rejected here, so run() never hands null to the launcher.
        if (appMainClass == null) {
            throw new NullPointerException("appMainClass");
        }
        this.appMainClass = appMainClass;
    }

    // --- Abstract JXDKApplication Methods ------------------------

    protected void initProductConfiguration() {
        addProductConfiguration("/net/lorrerel/GUI/gui-configuration.xml");
    }

    protected void run() throws Exception {
        final Application app = ApplicationLauncher.createApplication(appMainClass);
        ApplicationLauncher.start(app, getCommandLine());
    }

    // --- Main entry point ----------------------------------------------------

    public static void main(final String[] args) {
        // The launch target is a fixed class name; start(args) is inherited from JXDKApplication.
        new Main("com.dratetro.application.EditorApplication").start(args);
    }
}
