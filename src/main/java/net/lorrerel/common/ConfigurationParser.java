/*
 * Reads XML binding documents into a JNDI context: a bundled default resource, product URLs, and
 * user files from a settings folder and an optional client folder. The parse methods write into
 * whatever context they are passed, and they log failures rather than throw them. Callers choose
 * the order of default, product and user parsing. startUpdateWatcher then re-parses a user file
 * into the live Configuration tree whenever that file changes, holding the Configuration lock
 * while it does so.
 */
package net.lorrerel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;

import net.lorrerel.common.jndi.BindingParser;
import net.lorrerel.platform.FileWatcher;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.platform.events.FileWatcherEvent;
import net.lorrerel.platform.events.FileWatcherListener;

import org.xml.sax.SAXException;

/**
 * Parses configuration files into the configuration tree.
 *
 */
class ConfigurationParser {

    /**
     * Same file name in each user folder that getBindingFiles returns.
     */
    private static final String USER_CONFIG_NAME = "configuration.xml";

    /**
     * The leading slash makes Class.getResourceAsStream resolve from the classpath root, not from
     * this package.
     */
    private static final String CONFIG_ROOT = "/net/lorrerel/";

    private ConfigurationParser() {
    }

    /**
     * A missing resource is logged twice, once in getResourceAsStream and once here, and the tree
     * is left without defaults.
     */
    public static void parseDefaultConfiguration(Context rootContext) {
        try {
            parseConfiguration(getResourceAsStream (CONFIG_ROOT + "default-configuration.xml"), rootContext);
        } catch (IOException ex) {
            Log.write(ex);
        }
    }

    /**
     * inputStream stays null when openStream fails, so the finally block checks it before closing.
     */
    public static void parseApplicationConfiguration(URL applicationConfiguration, Context rootContext) {
        InputStream inputStream = null;
        try {
            inputStream = applicationConfiguration.openStream();
            parseConfiguration(inputStream, rootContext);
        } catch (IOException ex) {
            Log.write(ex);
        } finally {
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.write(ex);
                }
            }
        }
    }

    private static void parseConfiguration(InputStream stream, Context rootContext) {
        try {
            BindingParser.parseBindings(stream, rootContext);
        } catch (IOException ex) {
            Log.write(ex);
        } catch (SAXException ex) {
            Log.write(ex);
        }   catch (NamingException ex) {
            Log.write(ex);
        }
    }


    /**
     * The try surrounds the loop, so an exception from one file skips every file after it.
     */
    public static void parseUserConfiguration(Context rootContext) {
        try {
            for (File bindingFile : getBindingFiles()) {
                parseBindingFile(bindingFile, rootContext);
            }
        } catch (IOException ex) {
            Log.write(ex);
        } catch (SAXException ex) {
            Log.write(ex);
        }  catch (NamingException ex) {
            Log.write(ex);
        }
    }

    /**
     * The user settings file always comes first, and the client folder file second if there is
     * one. None of the files has to exist.
     */
    private static List<File> getBindingFiles() throws NamingException {
        List<File> result = new ArrayList<File>();
        // When this system property is set, it replaces the preferences folder as the location of
        // the user file.
        String userConfigDir = System.getProperty("net.lorrerel.common.Configuration.userConfigurationDir");
        File userConfig;
        if (userConfigDir == null) {
            File settingsDir = FileUtilities.getPreferencesFolder(false);
            userConfig = new File(settingsDir, USER_CONFIG_NAME);
        } else {
            userConfig = new File(userConfigDir, USER_CONFIG_NAME);
        }
        result.add(userConfig);

        File clientDirectory = PluginLoader.getClientDir();
        if (clientDirectory != null) {
            result.add(new File(clientDirectory, USER_CONFIG_NAME));
        }

        return result;
    }

    /**
     * A file that doesn't exist is skipped silently. The stream is closed even when parsing
     * throws.
     */
    private static void parseBindingFile(File bindingFile, Context rootContext) throws SAXException,
            NamingException, IOException {

        if (bindingFile.exists()) {
            FileInputStream in = new FileInputStream(bindingFile);
            try {
                BindingParser.parseBindings(in, rootContext);
                Log.write("loaded properties from " + bindingFile , Log.DEBUG);
            } finally {
                in.close();
            }
        }
    }

    /**
     * Class.getResourceAsStream returns null for a missing resource. The code source is logged to
     * show which location was searched.
     */
    private static InputStream getResourceAsStream(String resource) throws IOException {
        InputStream configStream = ConfigurationParser.class.getResourceAsStream(resource);
        if (configStream == null) {
            Log.writeError("Loading " + resource + " failed. Code source is '" + getCodeSource() + "'.");
            throw new IOException(resource + " resource not found.");
        }
        return configStream;
    }

    /**
     * Returns "<unknown>" both when there is no code source and when a SecurityException denies
     * access to the protection domain.
     */
    private static String getCodeSource() {
        try {
            ProtectionDomain domain;
            domain = ConfigurationParser.class.getProtectionDomain();
            CodeSource source = domain.getCodeSource();
            if (source == null) {
                return "<unknown>";
            } else {
                return source.getLocation().toString();
            }
        } catch (SecurityException ex) {
            return "<unknown>";
        }
    }

    /**
     * Registers one listener per file from getBindingFiles, and does this once, so the set of
     * watched files is fixed at this call.
     */
    public static void startUpdateWatcher(final Configuration config) {
        try {
            for (File confFile : getBindingFiles()) {
                FileWatcher.getInstance().addFileWatcherListener(
                        PlatformManager.fileFromLocalPath(
                            confFile),
                            new FileWatcherListener() {
                            public void fileStatusChanged(FileWatcherEvent evt) {
                                Log.writeDebug("Reloading configuration from " + evt.getFile());
                                // The lock is required because getRootContext asserts that the
                                // caller holds it. It also keeps a reload from running alongside
                                // put or get.
                                synchronized (config) {
                                    try {
                                        parseBindingFile(evt.getFile().toFile(), config.getRootContext());
                                    } catch (Exception e) {
                                        Log.write(e);
                                    }
                                }
                            }
                        });
            }
        } catch (NamingException e) {
            Log.write(e);
        }
    }
}
