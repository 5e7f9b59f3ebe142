/*
 * Entry point that prepares the process and then serves MDK connections. It installs a
 * process-wide security policy first, then loads configuration, logging settings and the command
 * line, in that order. After that it registers object factories and plugins and builds a
 * SelectorBridge with an MDKStrategy on the configured port. Its last step is listening on that
 * port. Any failure along the way is logged, and main then returns.
 */
package net.lorrerel.console;

import java.io.IOException;
import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Reference;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.util.CommandlineUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.console.mdk.MDKStrategy;
import net.lorrerel.console.mdk.hppObjects.FactoryInitializer;

public class Driver
{

    private static final Logger LOG = Logger.getLogger(Driver.class.getName());
    
    /**
     * Single bridge; only the MDK port is registered on it.
     */
    private final SelectorBridge bridge;


    public static void main(String args[])
    {
        try
        {
            // Runs before any configuration or plugin code is loaded.
            initSecurity();
            initConfiguration();
            initLog();
            CommandlineUtilities.handleCommandLine(args);

            // Read only after the command line has been handled; this is the port given to the
            // single registerPort call.
            int mdkPort = Configuration.getInstance().getInt("net.lorrerel.console.MDKPort");
            LOG.log(Level.FINE, "======= Starting Bridge =======");
            LOG.log(Level.FINE, "java.version       = " + System.getProperty("java.version"));
            LOG.log(Level.FINE, "java.vendor        = " + System.getProperty("java.vendor"));
            LOG.log(Level.FINE, "java.home          = " + System.getProperty("java.home"));
            LOG.log(Level.FINE, "java.class.version = " + System.getProperty("java.class.version"));
            LOG.log(Level.FINE, "java.class.path    = " + System.getProperty("java.class.path"));
            LOG.log(Level.FINE, "java.library.path  = " + System.getProperty("java.library.path"));
            LOG.log(Level.FINE, "os.name            = " + System.getProperty("os.name"));
            LOG.log(Level.FINE, "os.arch            = " + System.getProperty("os.arch"));
            LOG.log(Level.FINE, "os.version         = " + System.getProperty("os.version"));
            LOG.log(Level.FINE, "user.language      = " + System.getProperty("user.language"));
            LOG.log(Level.FINE, "user.region        = " + System.getProperty("user.region"));
            LOG.log(Level.FINE, "file.encoding      = " + System.getProperty("file.encoding"));

            // init objectfactories
            FactoryInitializer.init();
            // Each entry stores a JNDI Reference naming the command class and DefaultFactory as
            // its factory class, with no factory location, under a key ending in ".instance".
            Configuration config = Configuration.getInstance();
            config.put("net.lorrerel.console.mdk.commands.MDKEnumChildrenCommand.instance",
                       new Reference("net.lorrerel.console.mdk.commands.MDKEnumChildrenCommand",
                                     "net.lorrerel.common.jndi.spi.factories.DefaultFactory",
                                     null));
            config.put("net.lorrerel.console.mdk.commands.MDKIsSupportedMDKVersionCommand.instance",
                       new Reference("net.lorrerel.console.mdk.commands.MDKIsSupportedMDKVersionCommand",
                                     "net.lorrerel.common.jndi.spi.factories.DefaultFactory",
                                     null));

            config.put("net.lorrerel.JXDK.showReferencedAssets", Boolean.TRUE);

            PluginLoader pluginLoader = PluginLoader.getInstance();

            // Called before the bridge is created; the returned modules are not kept.
            pluginLoader.getModules();

            Driver theDriver = new Driver(mdkPort);

            LOG.log(Level.FINE, "Starting to listen for incoming connections on port {0}", Integer.valueOf(mdkPort));
            theDriver.listen();
        }
        catch (Throwable e)
        {
            // Logs with an empty message and the full throwable; main then returns without calling
            // System.exit.
            LOG.log(Level.SEVERE, "", e);
        }
    }


    private static void initConfiguration()
    {
        JXDKUtilities.initConfiguration();
        // The MDK configuration is always added from the classpath; the GUI one only when that
        // resource exists.
        Configuration.addProductConfiguration(Driver.class.getResource("/net/lorrerel/console/mdk-configuration.xml"));

        URL guiConfig = Driver.class.getResource("/net/lorrerel/GUI/gui-configuration.xml");

        if (guiConfig != null)
        {
            Configuration.addProductConfiguration(guiConfig);
        }

        // Fetched once after all product configurations are added; the result is not kept.
        Configuration.getInstance();
    }


    private static void initLog()
    {
        Configuration.loadLoggerXMLConfiguration();
    }


    private static void initSecurity()
    {
        // implies checks only the permission name, so every permission holds except one named
        // "setSecurityManager"; for example, RuntimePermission("exitVM.0") is granted but
        // RuntimePermission("setSecurityManager") is not. add ignores its argument and elements
        // reports one AllPermission.
        Policy.setPolicy(new java.security.Policy()
        {
            public PermissionCollection getPermissions(CodeSource codesource)
            {
                return new PermissionCollection()
                {
                    public void add(Permission permission)
                    {
                        // read-only
                    }


                    public boolean implies(Permission permission)
                    {
                        return !permission.getName().equals("setSecurityManager");
                    }


                    public Enumeration<Permission> elements()
                    {
                        return Collections.enumeration(Collections.singletonList((Permission)new AllPermission()));
                    }
                };
            }


            // Nothing is cached, so there is nothing to reload.
            public void refresh()
            {
            }


        });
    }


    /**
     * An IOException from registerPort reaches main, which logs it.
     */
    public Driver(int mdkPort) throws IOException
    {
        bridge = new SelectorBridge();

        bridge.registerPort(mdkPort, new MDKStrategy(bridge));
    }


    public void listen() throws IOException
    {
        // Hands listening to the bridge; main calls this last.
        bridge.listen();
    }


    public String toString()
    {
        return new ToStringHelper(this).append("bridge", bridge).toString();
    }
}
