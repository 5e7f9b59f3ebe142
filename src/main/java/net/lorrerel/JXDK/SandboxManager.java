package net.lorrerel.JXDK;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

/**
 * Class used for maintaining configuration and persistent settings of the default sandbox directory.
 */
public class SandboxManager {

    /**
     * Name of the property used to hold the default sandbox directory. This should be registered as a JavaBean property.
     */
    @NonNls
    static final String DEFAULT_SANDBOX_DIR_PROPERTY = "DefaultWorkingDir";

    /**
     * The name of the property stored in the User settings database
     */
    @NonNls
    private static final String SETTING_NAME_DEFAULT_SANDBOX_DIR = "net.lorrerel.GUI.SandboxManager.SandboxDir";

    /**
     * Global instance of the sandbox manager.
     */
    private static SandboxManager globalInstance = null;

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    protected SandboxManager() {
    }

    /**
     * Lazy creation without synchronization, so simultaneous first calls may create separate
     * instances.
     */
    public static SandboxManager getInstance() {
        if (null == globalInstance) {
            globalInstance = new SandboxManager();
        }
        return globalInstance;
    } // getInstance

    public File getDefaultSandboxDirectory() {
        Settings settings = Settings.getInstance();
        File directory = settings.get(File.class, SETTING_NAME_DEFAULT_SANDBOX_DIR);
        File sandboxDirectory = new File(Configuration.getInstance().getString("net.lorrerel.JXDK.SandboxManager.sandboxDirectory"));
        // A stored user setting wins; otherwise the configured path is used, with relative paths
        // resolved under user.home. A configured "sandbox" becomes, for example, a sandbox folder
        // in the home directory.
        if (null == directory) {
            if (sandboxDirectory.isAbsolute()) {
                directory = sandboxDirectory;
            } else {
                directory = new File(System.getProperty("user.home"), sandboxDirectory.getPath());
            }
        }
        return directory;
    } // getDefaultSandboxDirectory

    public void setDefaultSandboxDirectory(File sandboxDir) {
        // Must not run on the GUI thread.
        DebugUtilities.assertIsNotGuiThread();

        Settings settings = Settings.getInstance();
        // Old and new values are both read through the getter, so the event reports the effective
        // directories, including the fallback default.
        File oldDir = getDefaultSandboxDirectory();
        if (null == sandboxDir) {
            // A null argument clears the setting, which restores the configured default.
            settings.remove(SETTING_NAME_DEFAULT_SANDBOX_DIR);
        } else {
            settings.set(SETTING_NAME_DEFAULT_SANDBOX_DIR, sandboxDir);
        }
        fireDefaultDirectoryChange(oldDir, getDefaultSandboxDirectory());
    } // setDefaultSandboxDirectory

    void addPropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(l);
    } // addPropertyChangeListener

    void removePropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(l);
    } // removePropertyChangeListener

    /**
     * Notify any listeners that the default sandbox directory has changed.
     * @param oldDir the previous default dir
     * @param newDir the new default dir.
     */
    private void fireDefaultDirectoryChange(File oldDir, File newDir) {
        // PropertyChangeSupport sends no event when the old and new values are equal.
        getPropertyChangeSupport().firePropertyChange(DEFAULT_SANDBOX_DIR_PROPERTY, oldDir, newDir);
    } // fireDefaultDirectoryChange(File, File)

    private PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

}
