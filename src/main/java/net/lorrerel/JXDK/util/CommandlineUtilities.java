package net.lorrerel.JXDK.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;

/**
 * Class for handling common command line tasks
 */

public class CommandlineUtilities {
    private static final Logger LOG = Logger.getLogger(CommandlineUtilities.class.getName());

    /**
     * This method handlers parameters which have uses for many commands.
     * It sets up paths from the commandline into
     * Configuration objects.
     * It is highly recommended that applications use this method.
     *
     * @param args - commandline arguments the application called main(String[]args) with.
     *
     * @return The commandline created into an unmodifiable list.
     */
    public static List<String> handleCommandLine(final String[] args) {
        List<String> arguments;
        // An empty array gives the shared immutable empty list; either way the result cannot be
        // modified.
        if(args.length == 0) {
            arguments = Collections.emptyList();
        } else {
            arguments = Collections.unmodifiableList(Arrays.asList(args));
        }

        // A command-line value wins; the system property is read only when the parameter is
        // absent.
        String paramValue = getParamValue("-net.lorrerel.common.PluginLoader.pluginDirs", arguments);
        if(paramValue != null) {
            Configuration.getInstance().put("net.lorrerel.common.PluginLoader.pluginDirs", paramValue);
            LOG.log(Level.FINE, "Plugin directories set from the commandline to " + paramValue);
        } else {
            paramValue = System.getProperty("net.lorrerel.common.PluginLoader.pluginDirs");
            // An empty system property is ignored, so it never replaces a configured value.
            if(paramValue != null && paramValue.length() > 0) {
                Configuration.getInstance().put("net.lorrerel.common.PluginLoader.pluginDirs", paramValue);
                LOG.log(Level.FINE, "Plugin directories set from system variable to " + paramValue);
            }
        }

        return arguments;
    }

    private static String getParamValue(final String parameter, final List arguments) {
        // When the argument carries a value it is not equal to the parameter, and the result is
        // -1.
        int index = arguments.indexOf(parameter);

        Iterator it = arguments.iterator();
        String paramValue = null;
        while(it.hasNext()) {
            String arg = (String) it.next();
            // The first argument with this prefix wins; later ones are ignored.
            if(arg.startsWith(parameter)) {
                try {
                    // With index -1 this skips the parameter plus one separator character, e.g.
                    // "-x=dir" gives "dir". A bare parameter makes index non-negative and the
                    // offset overshoots, which is caught below.
                    paramValue = arg.substring(index + 2 + parameter.length());
                } catch(IndexOutOfBoundsException ex) {
                    LOG.log(Level.SEVERE, "Ignored plugin dir parameter " + parameter +
                                          ". The parameter was specified from the command line, but was empty.");
                    paramValue = null;
                }
                break;
            }
        }
        return paramValue;
    }
}
