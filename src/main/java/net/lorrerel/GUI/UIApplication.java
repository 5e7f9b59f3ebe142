package net.lorrerel.GUI;

import net.lorrerel.JXDK.JXDKApplication;

import org.jetbrains.annotations.NonNls;

/**
 * A base class for all applications.
 */
public class UIApplication extends JXDKApplication {
    /**
     * Kept as given, possibly null, and handed to the application by start().
     */
    private final String[] arguments;
    private final String appMainClass;

    /**
     * Creates a new instance based on the supplied application main class and the command
     * line arguments supplied to the application. The application is created from the class
     * appMainClass by the ApplicationLauncher when the application runs.
     *
     * @param appMainClass A valid value, can not be null.
     * @param args The command line arguments.
     */
    public UIApplication(@NonNls String appMainClass, String[] args) {
        if (appMainClass == null) {
            throw new NullPointerException("appMainClass");
        }

        this.arguments = args;
        this.appMainClass = appMainClass;
    }

    /**
     * Starts the application. The command line arguments passed into the constructor are
     * pass to the application.
     */
    public void start() {
        // Runs through the inherited start(String[]), which ends up in run() below.
        start(this.arguments);
    }

    /**
     * Adds the GUI configuration resource on top of the product configuration.
     */
    protected void initProductConfiguration() {
        addProductConfiguration("/net/lorrerel/GUI/gui-configuration.xml");
    }

    /**
     * Builds the application from the class named at construction and starts it with the parsed
     * command line.
     */
    protected void run() throws Exception {
        Application app = ApplicationLauncher.createApplication(appMainClass);
        ApplicationLauncher.start(app, getCommandLine());
    }
}
