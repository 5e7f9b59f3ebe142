package net.lorrerel.GUI;

/**
 * A plugin that is given the chance to execute when the application starts.
 */
public interface StartupHookPlugin {

    /**
     * Called once when the application starts, with the running application.
     */
    void startPlugin(Application application);

    /**
     * Display name can be used by the logging facility to log the name of the plugin
     * "next to" the messages it generates.
     *
     * @return A valid value, can not be null.
     */
    String getDisplayName();
}
