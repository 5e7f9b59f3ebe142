package net.lorrerel.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Helper to launch a main class with some arguments in an external vm.
 */
public class VMLauncher {

    private static final Logger LOG = Logger.getLogger(VMLauncher.class.getName());

    private VMLauncher() {
    }

    /**
     * Launches another VM with the given mainClass and its arguments.
     * No special support
     * for shared memory etc. is respected - every call to
     * this method will create a new VM. Shared memory etc.
     * has to be handled by the mainClass itself.
     * @param mainClass the class that contains the main method.
     * @param args arguments that are passed to the main method.
     * @return the launched process that is already running
     * @throws IOException if an io error occurs
     */
    public static Process launch(Class<?> mainClass, @NonNls List<String> args) throws IOException {
        return launch(mainClass.getName(), args);
    }

    /**
     * Launches another VM with the given mainClass and its arguments.
     * No special support
     * for shared memory etc. is respected - every call to
     * this method will create a new VM. Shared memory etc.
     * has to be handled by the mainClass itself.
     * @param mainClass the class that contains the main method.
     * @param args arguments that are passed to the main method.
     * @return the launched process that is already running
     * @throws IOException if an io error occurs
     */
    public static Process launch(@NonNls String mainClass, @NonNls List<String> args) throws IOException {
        List<String> envList = new ArrayList<String>();
        // The child process runs the same java executable as the current VM, taken from java.home
        // and file.separator, so the child uses the same runtime as the parent.
        envList.add(StringUtilities.replaceProperties("${java.home}${file.separator}bin${file.separator}java", System.getProperties()));
        // The child inherits this VM's library path and working directory setting, so native
        // libraries and relative paths resolve as in the parent.
        envList.add(StringUtilities.replaceProperties("-Djava.library.path=${java.library.path}", System.getProperties()));
        envList.add(StringUtilities.replaceProperties("-Duser.dir=${user.dir}", System.getProperties()));
        envList.add("-cp");
        // The class path is its own array element after "-cp", so paths with spaces need no
        // quoting.
        envList.add(StringUtilities.replaceProperties("${java.class.path}", System.getProperties()));
        // The main class must follow all VM options; every element after it is passed to main.
        envList.add(mainClass);
        envList.addAll(args);
        try {
            LOG.log(Level.FINE, "Launching external VM. Command line is {0}", envList);
            // The array form of exec passes each list element as exactly one argument, with no
            // shell splitting.
            return Runtime.getRuntime().exec(ArrayUtilities.createArray(envList, String.class));
        } catch (IOException ioe) {
            // System properties are dumped only to help diagnose the failed start; the original
            // exception is then rethrown unchanged.
            traceSystemProperties();
            throw ioe;
        }
    }

    /** print the system properties as trace */
    private static void traceSystemProperties() {
        // This guard avoids walking all properties unless FINEST logging is enabled.
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "---------------------------------------------------------------"); // NOI18N
            Properties props = System.getProperties();
            Enumeration<?> e = props.propertyNames();
            while (e.hasMoreElements()) {
                String key = e.nextElement().toString();
                LOG.log(Level.FINEST, "<" + key + "> - <" + props.getProperty(key) + ">");  // NOI18N
            }
            LOG.log(Level.FINEST, "---------------------------------------------------------------"); // NOI18N
        }
    }
}
