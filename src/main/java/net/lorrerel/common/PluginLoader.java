package net.lorrerel.common;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.module.InvalidModuleException;
import net.lorrerel.common.module.Module;

/**
 * Finds the plug-in modules (jars, or directories with a META-INF/MANIFEST.MF) in the plug-in
 * directories and hands out the plug-in classes they list. The directories are configured as
 * "net.lorrerel.common.PluginLoader.pluginDirs", separated by the path separator; by default it is
 * the "plugins" folder of the client directory.
 */
public class PluginLoader {
    private static final Logger LOG = Logger.getLogger(PluginLoader.class.getName());

    /** Name of the folder of the client directory that holds the help jars. */
    public static final String HELP_DIRECTORY_NAME = "help";

    private static final String PLUGIN_DIRS = "net.lorrerel.common.PluginLoader.pluginDirs";
    private static final String DEFAULT_PLUGIN_DIRECTORY_NAME = "plugins";

    private static PluginLoader instance;

    private final List<Module> modules;

    /**
     * A directory that cannot be listed is skipped. A module that fails to open is logged and
     * skipped, so one broken module does not keep the others from loading.
     */
    private PluginLoader() {
        List<Module> found = new ArrayList<Module>();
        for (File dir : getPluginDirs()) {
            // listFiles gives null when the path is no directory or cannot be read.
            File[] files = dir.listFiles();
            if (files == null) {
                LOG.log(Level.FINE, "Plugin directory {0} not found", dir);
                continue;
            }
            // listFiles promises no order, so the module order, and with it which module wins a
            // class lookup, can differ between systems.
            for (File file : files) {
                // A folder counts only if it has a manifest, and a file only if its name ends in
                // ".jar" in any case.
                boolean isModule = file.isDirectory() ? new File(file, "META-INF/MANIFEST.MF").isFile()
                        : file.getName().toLowerCase().endsWith(".jar");
                if (!isModule) {
                    continue;
                }
                try {
                    found.add(new Module(file));
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, "Cannot load module " + file, ex);
                } catch (InvalidModuleException ex) {
                    LOG.log(Level.WARNING, "Invalid module " + file, ex);
                }
            }
        }
        // getModules hands out this list itself, so it must stay unmodifiable.
        modules = Collections.unmodifiableList(found);
    }

    /** The loader, which finds the modules when it is first asked for. */
    public static synchronized PluginLoader getInstance() {
        // Synchronized so that two first callers at the same time do not scan the directories
        // twice.
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    public List<Module> getModules() {
        return modules;
    }

    /** The plug-in classes of all modules that are of the given type. */
    public <T> List<Class<? extends T>> getPlugins(Class<T> type) {
        List<Class<? extends T>> result = new ArrayList<Class<? extends T>>();
        for (Module module : modules) {
            for (Class<?> c : module.getPluginClasses()) {
                // The type itself, its subclasses and its implementors all match. Results follow
                // module order, then each module's own list.
                if (type.isAssignableFrom(c)) {
                    result.add(c.asSubclass(type));
                }
            }
        }
        return result;
    }

    /** The directory the client was started in. */
    public static File getClientDir() {
        // The working directory the JVM was started in.
        return new File(System.getProperty("user.dir"));
    }

    /** The directory that holds the jar (or class folder) of the client's own classes. */
    public static File getJarDirectory() {
        // A class can have no code source. Then the client directory is used, as it is when the
        // location is no file URL.
        CodeSource source = PluginLoader.class.getProtectionDomain().getCodeSource();
        if (source == null) {
            return getClientDir();
        }
        try {
            // toURI fails on a malformed URL, and File(URI) throws IllegalArgumentException for a
            // non-file URI such as a "jar:" or "http:" one.
            File location = new File(source.getLocation().toURI());
            // A class folder is returned as is; a jar at /x/lib/c.jar gives /x/lib.
            return location.isDirectory() ? location : location.getParentFile();
        } catch (URISyntaxException e) {
            return getClientDir();
        } catch (IllegalArgumentException e) {
            return getClientDir();
        }
    }

    private static List<File> getPluginDirs() {
        List<File> dirs = new ArrayList<File>();
        // Any configured value, even an empty one, replaces the default. An empty string gives no
        // plug-in directories at all.
        String configured = Configuration.getInstance().getString(PLUGIN_DIRS, null);
        if (configured == null) {
            dirs.add(new File(getClientDir(), DEFAULT_PLUGIN_DIRECTORY_NAME));
        } else {
            // Repeated separators give no empty entries. Relative entries are read against the
            // working directory; on Unix, "a:b" gives a and b.
            StringTokenizer tokens = new StringTokenizer(configured, File.pathSeparator);
            while (tokens.hasMoreTokens()) {
                dirs.add(new File(tokens.nextToken().trim()));
            }
        }
        return dirs;
    }
}
