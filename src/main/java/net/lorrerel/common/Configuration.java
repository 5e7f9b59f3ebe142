package net.lorrerel.common;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.nio.channels.FileLockInterruptionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.event.EventContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.lorrerel.common.jndi.JNDIUtilities;
import net.lorrerel.common.jndi.spi.memory.MemoryInitialContextFactory;
import net.lorrerel.common.log.DefaultFormatter;
import net.lorrerel.common.log.FileHandler;
import net.lorrerel.common.log.LogManagerUtilities;
import net.lorrerel.common.log.MemoryHandler;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.SAXException;

/**
 * The root of the global configuration tree. An application wide singleton that
 * holds the entire configuration.
 *
 */
public class Configuration {

    private static final Logger LOG =  Logger.getLogger(Configuration.class.getName());

    private static final String LOGGING_CONFIG_ROOT = "net.lorrerel.common.Log.config";

    private static final String DEFAULT_HANDLER = "net.lorrerel.common.log.FileHandler";

    private static final Collection<URL> productConfigurations = new ArrayList<URL>();

    private static Configuration globalInstance = null;

    private EventContext rootContext;

    private Boolean debug;

    private Boolean debugVerbose;

    Configuration() {
        rootContext = createRootContext();
        // install system properties first
        setSystemProperties();
        // install all platform configurations
        parseInitialConfiguration(rootContext);
    }

    /**
     * The {@code Configuration} instances won't be returned
     * until the configuration has been read.
     */
    public static synchronized Configuration getInstance() {
        if (globalInstance == null) {
            // Construction runs the default and product configurations first. The user
            // configuration is applied after the constructor returns, so user values override
            // defaults. Because the instance is published before initLog, code reached from
            // initLog that calls getInstance() gets this same instance instead of recursing.
            globalInstance = new Configuration();
            // once all default configurations have been installed apply the
            // user configuration
            initConfiguration(globalInstance.rootContext);

            // enable assertions for the net.lorrerel packages in debug mode
            if (globalInstance.isDebug()) {
                // This affects only classes the loader defines after this call. Classes of
                // "net.lorrerel" that are already loaded keep their assertion status.
                globalInstance.getClass().getClassLoader().setPackageAssertionStatus("net.lorrerel", true);
            }

            // Log setup and the file watcher share one try block. If initLog throws, the watcher
            // is never started, and the failure goes to standard output because logging is not
            // configured yet.
            try {
                globalInstance.initLog();
                globalInstance.initFileWatcher();
            } catch (IOException ex) {
                System.out.println("Failed to init log: " + ex);
            }

        }
        return globalInstance;
    }

    /**
     * Specify the location of custom application level configuration parameters.
     * This method should be called <b>before</b> the configuration has been initialized;
     * otherwise a warning is logged.
     *
     * @param productConfiguration location of the file containing custom
     * application level configuration options.
     */
    public static synchronized void addProductConfiguration(URL productConfiguration) {
        if (globalInstance != null) {
            Log.writeWarning("addProductConfiguration called even though Configuration is already initialized");
        }
        if (!productConfigurations.contains(productConfiguration)) {
            productConfigurations.add(productConfiguration);
        }
    }

    private void initFileWatcher() {
        ConfigurationParser.startUpdateWatcher(this);
    }

    private void initLog() throws IOException {
        // A custom XML logger configuration takes precedence, and in that case nothing here
        // touches java.util.logging. The file handler is only installed when the LogManager still
        // holds its default configuration.
        if (getLoggerXMLConfiguration() == null) {
            if (LogManagerUtilities.isDefaultConfiguration()) {
                try {
                    // This is a probe only. If the handler class is not visible to the system
                    // class loader, the LogManager could not create it from the configuration, so
                    // the default logging configuration is kept.
                    ClassLoader.getSystemClassLoader().loadClass(DEFAULT_HANDLER);
                    // The memory handler is fetched before reloadLogConfiguration replaces the
                    // root handlers. It is pushed only afterwards, so buffered records reach the
                    // newly installed handlers.
                    MemoryHandler memHandler = LogManagerUtilities.getHandlerOfClass(
                            LogManager.getLogManager().getLogger(""), MemoryHandler.class);
                    reloadLogConfiguration();
                    try {
                        // Any change below the logging configuration subtree rebuilds the whole
                        // logging configuration. This covers package levels added or changed
                        // later.
                        rootContext.addNamingListener(LOGGING_CONFIG_ROOT, EventContext.SUBTREE_SCOPE, new LoggingConfigUpdatedListener());
                    } catch (NamingException e) {
                        IOException ioe = new IOException(e.getMessage());
                        ioe.initCause(e);
                        throw ioe;
                    }
                    if (memHandler != null) {
                        memHandler.push(LogManager.getLogManager());
                    }
                } catch (ClassNotFoundException e) {
                    String msg = ("net.lorrerel.common.log.FileHandler can not be loaded using the system class loader. "
                            + "Using default logging configuration.");
                    System.err.println(msg);
                }
            }
        }
    }

    private synchronized Map<String, String> createLogConfiguration() throws IOException {
        Map<String, String> loggingConfig = new HashMap<String, String>();

        // This must be the global instance, because createLogConfiguration is only reached from
        // this object's own initialisation and listener. A missing warnLevel throws
        // IllegalArgumentException from getInt.
        int logLevel = getInstance().getInt("net.lorrerel.common.Log.warnLevel");
        Level level = convertLevel(logLevel);
        loggingConfig.put(".level", level.toString());
        try {
            Context levelRoot = JNDIUtilities.lookupContext(getRootContext(), LOGGING_CONFIG_ROOT);
            // The subtree is optional. If it is absent, only the root level is configured. Any
            // other naming failure aborts the reload as an IOException.
            addPackageSpecificLevels(levelRoot, loggingConfig);
        } catch (NameNotFoundException e) {
            // ignore
        } catch (NamingException e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
        // These getters have no default value. If append, maxSize or sizeDecrease is unset,
        // IllegalArgumentException is thrown. That differs from initDefaultLogConfiguration, which
        // derives sizeDecrease.
        boolean append = getInstance().getBoolean("net.lorrerel.common.Log.append");
        long maxSize   = getInstance().getLong("net.lorrerel.common.Log.maxSize");
        long sizeDecrease = getInstance().getLong("net.lorrerel.common.Log.sizeDecrease");
        String encoding = getInstance().getString("net.lorrerel.common.Log.fileEncoding", null);

        File logFile = getLogFile();

        // Only the file handler is listed, so it replaces every root handler the previous
        // configuration had.
        loggingConfig.put("handlers", DEFAULT_HANDLER);
        loggingConfig.put(DEFAULT_HANDLER + ".file", logFile.getPath());
        loggingConfig.put(DEFAULT_HANDLER + ".formatter", DefaultFormatter.class.getName());
        loggingConfig.put(DEFAULT_HANDLER + ".append", Boolean.toString(append));
        loggingConfig.put(DEFAULT_HANDLER + ".limit", Long.toString(maxSize));
        loggingConfig.put(DEFAULT_HANDLER + ".sizeDecrease", Long.toString(sizeDecrease));
        // only override the encoding if one is specified
        if (encoding != null) {
            loggingConfig.put(DEFAULT_HANDLER + ".encoding", encoding);
        }
        return loggingConfig;
    }

    private void reloadLogConfiguration() throws IOException {
        LogManagerUtilities.setConfiguration(createLogConfiguration());

        // One shared manager is set on every root handler after the configuration is applied.
        // Handlers created later keep the default ErrorManager.
        ErrorManager manager = new ChattyErrorManager();
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.setErrorManager(manager);
        }
    }

    /**
     * Walks the subtree depth first and maps each context that binds "level" to the logger name
     * "<path>.level". For example, a context "net.lorrerel.common.Log.config.net.nxn.io" that binds
     * "level" yields "net.lorrerel.io.level". The value must be a Level, otherwise a ClassCastException
     * is thrown.
     */
    private void addPackageSpecificLevels(Context context, Map<String, String> loggingConfig) throws NamingException {
        try {
            Level level = (Level) context.lookup("level");
            String fullName = context.getNameInNamespace();
            // This assumes getNameInNamespace returns a name that starts with LOGGING_CONFIG_ROOT.
            // The root context itself yields an empty package name, which gives the key ".level"
            // and overrides the warnLevel entry.
            String packageName = fullName.substring(LOGGING_CONFIG_ROOT.length());
            if (packageName.startsWith(".")) {
                packageName = packageName.substring(1);
            }
            loggingConfig.put(packageName + ".level", level.toString());
        } catch (NameNotFoundException e) {
            // ignore
        }
        List<Context> subContexts = JNDIUtilities.listContexts(context, "");
        for (Context subContext : subContexts) {
            addPackageSpecificLevels(subContext, loggingConfig);
        }
    }

    /**
     * Maps the configured warn level to a java.util.logging level: 0 gives ALL, 1 INFO, 2 WARNING
     * and 3 SEVERE. Any other value, including negative ones, turns logging OFF.
     */
    private Level convertLevel(int logLevel) {
        // maps the configured warn level to a java.util.logging level
        Level level;
        switch (logLevel) {
            case 0:
                level = Level.ALL;
                break;
            case 1:
                level = Level.INFO;
                break;
            case 2:
                level = Level.WARNING;
                break;
            case 3:
                level = Level.SEVERE;
                break;
            default:
                level = Level.OFF;
                break;
        }
        return level;
    }

    private File getLogFile() throws IOException {
        String logFileName = getString("net.lorrerel.common.Log.fileName");
        // If no file name is configured, "<ProductName>.log" is used. If the product name is unset
        // as well, this becomes "null.log".
        if (logFileName == null) {
            logFileName = getProductName() + ".log";
        }
        File path = FileUtilities.getLogFolder(true);
        File logFile = new File(path, logFileName);
        // The file is created ahead of time, so its path exists before the handler opens it. An
        // existing file is left untouched, and an I/O failure propagates as IOException.
        logFile.createNewFile();
        return logFile;
    }

    String getProductName() {
        return getString("net.lorrerel.ProductName");
    }


    /**
     * Associates the specified value with the specified key in the global
     * configuration tree.
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key. A value of {@code null}
     *              removes the binding for the key.
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if the key is empty ({@code ""}).
     */
    public synchronized void put(@NonNls String key, @NonNls Object value) {
        // Null is rejected before any lookup so that a null key is never mistaken for "remove the
        // value".
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        try {

            // A null value removes the binding instead of storing null. Removing a key that is
            // absent is silently accepted.
            if (value == null) {
                try {
                    getRootContext().unbind(key);
                } catch (NameNotFoundException ex) {
                    // unbinding an non-existing binding is *not* an error
                }
            } else {
                // The key is split by the tree's name parser. Every parent context is created on
                // demand, and only the last component is bound.
                Name name = rootContext.getNameParser("").parse(key);

                if (name.isEmpty()) {
                    throw new IllegalArgumentException("Empty name not supported");
                }
                Context context = JNDIUtilities.recursiveCreateContext(rootContext, name.getPrefix(name.size() - 1));

                context.rebind(name.get(name.size() - 1), value);
            }
        } catch (NamingException ex) {
            IllegalArgumentException iae = new IllegalArgumentException(ex.getMessage());
            iae.initCause(ex);
            throw iae;
        }
        // Every write clears the cached debug flags, even writes to unrelated keys, so the next
        // isDebug call re-reads the tree.
        clearCaches();
    }

    /**
     * Returns the root context of the global configuration tree. Use this
     * method to register a naming listener that will be notified whenever
     * anything in the configuration tree of this Configuration changes, for example:

     * <pre>
     * getRootContext().addNamingListener(
     *    "myField",
     *     EventContext.OBJECT_SCOPE,
     *     new ObjectChangeListener() {
     *          public void objectChanged(NamingEvent evt) {Log.write("New value: "  + evt.getNewBinding().getObject());}
     *          public void namingExceptionThrown(NamingExceptionEvent evt) {Log.write(evt.getException());}
     * });

    Configuration.getInstance().put("myField", "Hello");
     * </pre>


     * @return the root context of the global configuration tree. The result must be
     * {@code synchronized} on an instance of {@code Configuration}.
     * @throws AssertionError if the current thread does not hold the lock for this {@code Configuration}
     */
    public EventContext getRootContext() {
        // The tree is only guarded by this object's monitor. Callers must hold the lock both for
        // the call and while they use the returned context.
        assert Thread.holdsLock(this): "Must lock Configuration";
        return rootContext;
    }

    /**
     * Reloads all default values. This method unbinds all keys and
     * parses the default, product and user configurations again.
     */
    public synchronized void reloadDefaults() {
        try {
            // This clears everything, including values set with put, and then rebuilds in the same
            // order as startup: default, product, then user configuration.
            JNDIUtilities.unbindAll(getRootContext());
        } catch (NamingException ex) {
            throw new AssertionError(ex);
        }
        parseInitialConfiguration(getRootContext());
        initConfiguration(getRootContext());
        clearCaches();
    }


    /**
     * Reloads a default value. This method will
     * restore a default value previously overwritten by a custom value. If
     * there is no default value for the specified {@code key}, then
     * the value for the key will be removed.
     *
     * @param key the key to restore the value for
     * @throws NullPointerException if {@code key == null}
     */
    public synchronized void reloadDefaultValue(@NonNls String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        try {
            // Defaults are rebuilt in a separate in-memory tree that uses the live tree's
            // environment. This restores the one key without disturbing any other value in the
            // live tree.
            Context newRoot = new MemoryInitialContextFactory().getInitialContext(getRootContext().getEnvironment());
            parseInitialConfiguration(newRoot);
            initConfiguration(newRoot);
            try {
                // The lookup runs against the scratch tree, and the result is then written to the
                // live tree. A key with no default is removed.
                put(key, newRoot.lookup(key));
            } catch (NameNotFoundException ex) {
                // remove key - no default value found
                put(key, null);
            }
        } catch (NamingException ex) {
            throw new AssertionError(ex);
        }
        clearCaches();
    }

    /**
     * This applies the user configuration files on top of whatever the context already holds. It
     * must run after the default and product configurations, or user values would be overwritten.
     */
    private static void initConfiguration(Context rootContext) {
        ConfigurationParser.parseUserConfiguration(rootContext);
    }

    static Configuration initConfiguration(Configuration config) {
        initConfiguration(config.getRootContext());
        return config;
    }


    /**
     * Returns the object in the global configuration tree with the given name.
     * Convenience method for {@code get(Object.class, name)}.
     *
     * @param key the name of the value
     * @return the object in the global configuration tree with the given name.
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     */
    public synchronized Object get(@NonNls String key) {
        return get(Object.class, key);
    }

    /**
     * Returns values from the global configuration tree. Typical usage looks like this:

     * <pre>
     *   String sizeString   = Configuration.getInstance().get(String.class, "net.lorrerel.columnsize");
     *   Integer size = getInstance().get(Integer.class, "net.lorrerel.columnsize");
     *   Color color = getInstance().get(Color.class, "aColorField");
     * </pre>
     *
     * Note that most of the java primitive types have convenience methods for fetching
     * values. Use {@link #getInt} instead of
     * {@code get(Integer.class, <key>).intValue()}.
     *
     * @param <T>   Java type hint.
     * @param key   name of the value
     * @param type  the expected type of the value
     * @return the object in the global configuration tree with the given name The return
     * type is the type of {@code type}.
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @see #get(String)
     */
    public synchronized <T> T get(Class<T> type, @NonNls String key) {
        return get(getRootContext(), type, key);
    }

    private synchronized <T> T get(Context context, Class<T> type, @NonNls String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        try {
            Object value = context.lookup(key);
            // A Reference here means the naming layer could not build the object, typically
            // because its factory class was not found. It is reported instead of being handed back
            // as a value.
            if (value instanceof Reference) {
                Reference ref = (Reference) value;
                throw new IllegalArgumentException("Failed to resolve reference " + value + ".\n"
                        + "Factory class is " + ref.getFactoryClassName() + ".\n"
                        + "Try to set the context classloader.");
            }
            // A stored value of another type throws ClassCastException rather than returning null.
            return type.cast(value);
        } catch (NameNotFoundException ex) {
            // A missing key is not an error here. The getters without a default turn this null
            // into IllegalArgumentException.
            return null;
        } catch (NamingException ex) {
            IllegalArgumentException iea = new IllegalArgumentException(ex.getMessage());
            iea.initCause(ex);
            throw iea;
        }
    }


    /**
     * Returns a {@code String} from the global configuration tree with the given name
     * ({@code get(String.class, name)}).
     *
     * @param key          the name of the value
     * @param defaultValue returned if there is no value with the given key
     * @return a {@code String} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @see #get(Class, String)
     */
    public String getString(@NonNls String key, String defaultValue) {
        // A stored value of the wrong type still throws. Only an absent key falls back to the
        // default.
        String value = getString(key);
        return value != null ? value : defaultValue;
    }


    /**
     * Returns a {@code String} from the global configuration tree with the given name
     * ({@code get(String.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code String} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @see #get(Class, String)
     */
    public String getString(@NonNls String key) {
        return get(String.class, key);
    }


    /**
     * Returns a {@code Color} from the global configuration tree with the given name
     * ({@code get(Color.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code Color} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @see #get(Class, String)
     */
    public Color getColor(@NonNls String key) {
        return get(Color.class, key);
    }


    /**
     * Returns a {@code boolean} from the global configuration tree with the given name
     * ({@code get(Boolean.class, name)}).
     *
     * @param key          the name of the value
     * @param defaultValue returned if there is no value with the given key
     * @return a {@code boolean} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @see #get(Class, String)
     */
    public boolean getBoolean(@NonNls String key, @NonNls boolean defaultValue) {
        Boolean obj = get(Boolean.class, key);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }


    /**
     * Returns a {@code boolean} from the global configuration tree with the given name
     * ({@code get(Boolean.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code boolean} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved or if the key is has no value.
     * @see #get(Class, String)
     */
    public boolean getBoolean(@NonNls String key) {
        return getNonNullValue(Boolean.class, key);
    }


    /**
     * Returns a {@code int} from the global configuration tree with the given name
     * ({@code get(Integer.class, name)}).
     *
     * @param key          the name of the value
     * @param defaultValue returned if there is no value with the given key
     * @return a {@code int} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @see #get(Class, String)
     */
    public int getInt(@NonNls String key, @NonNls int defaultValue) {
        Integer obj = get(Integer.class, key);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }

    /**
     * Returns a {@code int} from the global configuration tree with the given name
     * ({@code get(Integer.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code int} from the global configuration tree with the given name
     * @throws NullPointerException if the key is {@code null}.
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved or if the key is has no value.
     * @see #get(Class, String)
     */
    public int getInt(@NonNls String key) {
        return getNonNullValue(Integer.class, key);
    }


    /**
     * Returns a {@code long} from the global configuration tree with the given name
     * ({@code get(Long.class, name)}).
     *
     * @param key          the name of the value
     * @param defaultValue returned if there is no value with the given key
     * @return a {@code long} from the global configuration tree with the given name
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @throws NullPointerException if the key is {@code null}.
     * @see #get(Class, String)
     */
    public long getLong(@NonNls String key, @NonNls long defaultValue) {
        Long obj = get(Long.class, key);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }


    /**
     * Returns a {@code long} from the global configuration tree with the given name
     * ({@code get(Long.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code long} from the global configuration tree with the given name
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved or if the key is has no value.
     * @throws NullPointerException if the key is {@code null}.
     * @see #get(Class, String)
     */
    public long getLong(@NonNls String key) {
        return getNonNullValue(Long.class, key);
    }


    /**
     * Returns a {@code float} from the global configuration tree with the given name
     * ({@code get(Float.class, name)}).
     *
     * @param key          the name of the value
     * @param defaultValue returned if there is no value with the given key
     * @return a {@code float} from the global configuration tree with the given name
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @throws NullPointerException if the key is {@code null}.
     * @see #get(Class, String)
     */
    public float getFloat(@NonNls String key, @NonNls float defaultValue) {
        Float obj = get(Float.class, key);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }


    /**
     * Returns a {@code float} from the global configuration tree with the given name
     * ({@code get(Float.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code float} from the global configuration tree with the given name
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved or if the key is has no value.
     * @throws NullPointerException if the key is {@code null}.
     * @see #get(Class, String)
     */
    public float getFloat(@NonNls String key) {
        return getNonNullValue(Float.class, key);
    }


    /**
     * Returns a {@code double} from the global configuration tree with the given name
     * ({@code get(Double.class, name)}).
     *
     * @param key          the name of the value
     * @param defaultValue returned if there is no value with the given key
     * @return a {@code double} from the global configuration tree with the given name
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved.
     * @throws NullPointerException if the key is {@code null}.
     * @see #get(Class, String)
     */
    public double getDouble(@NonNls String key, @NonNls double defaultValue) {
        Double obj = get(Double.class, key);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }


    /**
     * Returns a {@code double } from the global configuration tree with the given name
     * ({@code get(Double.class, name)}).
     *
     * @param key          the name of the value
     * @return a {@code double } from the global configuration tree with the given name
     * @throws IllegalArgumentException if a reference in the global configuration
     * tree cannot be resolved or if the key is has no value.
     * @throws NullPointerException if the key is {@code null}.
     * @see #get(Class, String)
     */
    public double getDouble(@NonNls String key) {
        return getNonNullValue(Double.class, key);
    }


    /**
     * Shared by the getters without a default, so an unset key fails loudly and never unboxes
     * null.
     */
    private <T> T getNonNullValue(Class<T> type, @NonNls String key) {
        T obj = get(type, key);
        if (obj == null) {
            throw new IllegalArgumentException("Property '" + key + "' not set");
        }
        return obj;
    }

    /**
     * Returns {@code true} if
     * {@code Configuration.getInstance().getBoolean("net.lorrerel.common.Configuration.isDebug")}
     * is {@code true}.
     *
     * @return {@code true} if
     * {@code Configuration.getInstance().getBoolean("net.lorrerel.common.Configuration.isDebug")}
     * is {@code true}.
     * @see #getBoolean
     */
    public boolean isDebug() {
        // The flag is cached until the next put or reload. A value changed by the file watcher is
        // not seen until then, because that path does not clear the cache.
        if (debug == null) {
            debug = getBoolean("net.lorrerel.common.Configuration.isDebug", false);
        }
        return debug;
    }

    /**
     * Returns {@code true} if debug messages are shown verbose.
     */
    public boolean isDebugVerbose() {
        if (debugVerbose == null) {
            // Verbose output is on unless it is explicitly disabled.
            debugVerbose = getBoolean("net.lorrerel.common.Configuration.isDebugVerbose", true);
        }
        return debugVerbose;
    }

    /**
     * Clear cached boolean values.
     */
    private void clearCaches() {
        debugVerbose = null;
        debug = null;
    }

    @Override
    public synchronized String toString() {
        // Synchronized because getRootContext asserts that the lock is held.
        return new ToStringHelper(this).append("rootContext", getRootContext()).toString();
    }

    private void parseInitialConfiguration(Context rootContext) {
        // parse the default configuration and the product configurations
        ConfigurationParser.parseDefaultConfiguration(rootContext);
        // Product files are applied in the order they were registered, so a later product file
        // overrides an earlier one for the same key.
        for (URL configurationFile : productConfigurations) {
            ConfigurationParser.parseApplicationConfiguration(configurationFile, rootContext);
        }
    }

    public void initDefaultLogConfiguration() throws IOException {
        String fileHandlerClass = FileHandler.class.getName();
        try {
            ClassLoader.getSystemClassLoader().loadClass(fileHandlerClass);
            MemoryHandler memHandler = LogManagerUtilities.getHandlerOfClass(
                    LogManager.getLogManager().getLogger(""), MemoryHandler.class);
            int logLevel = getInt("net.lorrerel.common.Log.warnLevel");
            boolean append = getBoolean("net.lorrerel.common.Log.append");
            long maxSize = getLong("net.lorrerel.common.Log.maxSize");
            // by default shrink the log by a tenth of its maximum size
            long defaultSizeDecrease = maxSize < 0L ? 0L : maxSize / 10L;
            long sizeDecrease = getLong("net.lorrerel.common.Log.sizeDecrease", defaultSizeDecrease);
            String encoding = getString("net.lorrerel.common.Log.fileEncoding", null);
            File logFile = getLogFile();
            Level level = convertLevel(logLevel);

            Map<String, String> loggingConfig = new HashMap<String, String>();
            loggingConfig.put(".level", level.toString());
            loggingConfig.put("handlers", fileHandlerClass);
            loggingConfig.put(fileHandlerClass + ".file", logFile.getPath());
            loggingConfig.put(fileHandlerClass + ".formatter", DefaultFormatter.class.getName());
            loggingConfig.put(fileHandlerClass + ".append", Boolean.toString(append));
            loggingConfig.put(fileHandlerClass + ".limit", Long.toString(maxSize));
            loggingConfig.put(fileHandlerClass + ".sizeDecrease", Long.toString(sizeDecrease));
            if (encoding != null) {
                loggingConfig.put(fileHandlerClass + ".encoding", encoding);
            }
            // This replaces the current logging configuration without registering a change
            // listener, so later edits to the tree are not applied to logging.
            LogManagerUtilities.setConfiguration(loggingConfig);
            if (memHandler != null) {
                memHandler.push(LogManager.getLogManager());
            }
        } catch (ClassNotFoundException e) {
            String msg = new StringBuilder().append(fileHandlerClass)
                    .append(" can not be loaded using the system class loader. ")
                    .append("Using default logging configuration.").toString();
            System.err.println(msg);
            e.printStackTrace();
        }
    }

    private void setSystemProperties() {
        // register the custom protocol handler packages
        System.getProperties().put("java.protocol.handler.pkgs", "net.lorrerel.io.http.handler");
    }

    private EventContext createRootContext() {
        try {
            Properties props = new Properties();
            // The whole configuration tree is an EventContext from this factory. Listeners such as
            // the logging listener depend on its change events.
            props.put(Context.INITIAL_CONTEXT_FACTORY, "net.lorrerel.common.jndi.spi.conf.ConfInitialContextFactory");
            props.put(Context.URL_PKG_PREFIXES, "net.lorrerel.common.jndi.spi");
            return (EventContext) new InitialContext(props).lookup("");
        } catch (NamingException ex) {
            // Without a root context there is no configuration at all, so this is treated as
            // unrecoverable.
            throw new AssertionError(ex);
        }
    }

    public static String getLoggerXMLConfiguration() {
        // This calls getInstance, so calling it during the first getInstance call relies on
        // globalInstance already being assigned.
        return getInstance().getString("net.lorrerel.common.Log.XMLConfiguration");
    }

    public static void loadLoggerXMLConfiguration() {
        String logSettings = getLoggerXMLConfiguration();
        if (logSettings == null) {
            return;
        }
        try {
            LogManagerUtilities.loadCustomHandlers(logSettings);
        } catch (IOException e) {
            LOG.log(Level.CONFIG, "Cannot load custom log settings " + logSettings);
        } catch (SAXException e) {
            LOG.log(Level.CONFIG, "Cannot parse custom log settings" + logSettings);
        }
    }

    /**
     * Any change event, including one outside a level entry, rebuilds and reapplies the full
     * logging configuration. Failures are logged, not thrown.
     */
    private class LoggingConfigUpdatedListener implements ObjectChangeListener {
        public void objectChanged(NamingEvent evt) {
            reloadLoggingConfig();
        }

        public void namingExceptionThrown(NamingExceptionEvent evt) {
        }

        private void reloadLoggingConfig() {
            try {
                Log.writeDebug("Reloading java logging configuration");
                reloadLogConfiguration();
            } catch (IOException e) {
                Log.write(e);
            }
        }
    }

    /**
     * Prints handler errors to standard error, because routing them through logging could loop
     * back into the handler that failed.
     */
    private static class ChattyErrorManager extends ErrorManager {
        @Override
        public synchronized void error(String msg, Exception ex, int code) {

            // interruptions are not reported
            if (ex instanceof InterruptedException
                    || ex instanceof InterruptedIOException
                    || ex instanceof FileLockInterruptionException) {
                return;
            }

            String text = "java.util.logging.ErrorManager: " + code;
            if (msg != null) {
                text += ": " + msg;
            }
            System.err.println(text);
            if (ex != null) {
                ex.printStackTrace();
            }
        }
    }

}
