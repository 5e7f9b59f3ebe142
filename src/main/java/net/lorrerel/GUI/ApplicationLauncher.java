package net.lorrerel.GUI;

import java.awt.Graphics;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.rmi.RMISecurityManager;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.lorrerel.GUI.eventhandler.DialogAuthentificationListener;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.platform.PlatformManager;

public class ApplicationLauncher {

    private static final Logger LOG = Logger.getLogger(ApplicationLauncher.class.getName());

    /**
     * Queue created once for the launcher and public for callers that want to use it.
     */
    public static final ExecutorService APPLICATION_LAUNCHER_QUEUE = Dispatchers.createQueue();

    private static DialogAuthentificationListener dialogAuthentificationListener;

    private static ApplicationLauncher instance = new ApplicationLauncher();

    private ApplicationLauncher() {
    }

    /**
     * Starts the application!
     * This process includes handling global stuff like authentication and showing the splash window. 
     * In the end it uses {@link Application#run(java.util.List)} to perform the actual startup.
     * @param application the application to start
     * @param commandLineParameters command line arguments of the application
     */
    static void start(final Application application, final List<String> commandLineParameters) {
        try {
            // Comes first because a second instance hands its arguments to the running one and
            // exits here.
            instance.checkForOtherInstance(application, commandLineParameters);
            initContextClassLoader();
            final Window splashWindow = application.getSplashWindow();
            if (splashWindow != null) {
                // The splash window is painted synchronously so it appears before the long startup
                // steps that follow.
                SwingTask.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        final Graphics g = splashWindow.getGraphics();
                        splashWindow.paint(g);
                    }
                });
            }
            // A listener left over from an earlier start is removed before run(); a fresh one is
            // added after startup succeeds.
            if (dialogAuthentificationListener != null) {
                NodeEventModel.getInstance().removeAuthentificationListener(dialogAuthentificationListener);
            }
            application.run(commandLineParameters);
            initAuthenticationListener();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "", e);
            JTextArea message = new JTextArea(DebugUtilities.getStackTrace(e));
            message.setOpaque(false);
            JOptionPane.showMessageDialog(null, message,
                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.ApplicationLauncher.errorMessageTitle.fatalError"),
                    JOptionPane.ERROR_MESSAGE);
            WindowManager.getInstance().exit();
        }
    }

    /**
     * Initializes context class loader with our {@link PluginClassLoader}.
     * Also triggers {@link PluginLoader#getInstance() } etc.
     */
    private static void initContextClassLoader() {
        Configuration.getInstance();
        PluginLoader.getInstance();
        ApplicationLauncher.initSecurity();
        // Set after PluginLoader and the security policy are initialized so that later class
        // lookups on this thread go through the plugin loader.
        Thread.currentThread().setContextClassLoader(PluginClassLoader.getInstance());
    }

    /**
     * Initializes a default security policy. Using specialized security policies
     * might require calling this method when loading a plugin.
     */
    public static void initSecurity() {
        Policy.setPolicy(new Policy() {
            @Override
            public PermissionCollection getPermissions(CodeSource codesource) {
                return new PermissionCollection() {

                    private static final long serialVersionUID = 1;

                    @Override
                    public void add(Permission permission) {
                    }

                    /**
                     * {@inheritDoc}
                     *
                     * Denies the permission to set the security manager, all
                     * other permissions are granted.
                     *
                     * @param permission the permission to check
                     * @return {@code true} if the permission is not {@code
                     * setSecurityManager}
                     */
                    @Override
                    public boolean implies(Permission permission) {
                        // FIXME named permission, check instance
                        return !permission.getName().equals("setSecurityManager");
                    }

                    @Override
                    public Enumeration<Permission> elements() {
                        return Collections.enumeration(Collections.singletonList((Permission) new AllPermission()));
                    }
                };
            }

            @Override
            public void refresh() {
            }
        });

        // An existing security manager is kept; otherwise an RMI manager is installed that
        // enforces the policy above.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
            LOG.log(Level.FINE, "Setting security manager to "
                    + System.getSecurityManager().getClass().getName());
        }
    }

    /**
     * Exit the {@link WindowManager} .
     *
     * The DialogAuthentificationListener removed from the AuthentificationEventModel.
     * 
     * @param application
     * @param win
     */
    static void exit(Application application, Window win) {
        // With a window given, only that window is closed, and the application ends only if no
        // other window keeps it alive; otherwise the whole application exits.
        if (application != null && win != null) {
            final Window mainWindow = win;
            if (WindowManager.getInstance().findWindow(mainWindow) != null) {
                mainWindow.setVisible(false);
                mainWindow.dispose();
            }
            WindowManager.getInstance().checkExit();
        } else {
            if (dialogAuthentificationListener != null) {
                NodeEventModel.getInstance().removeAuthentificationListener(dialogAuthentificationListener);
            }
            WindowManager.getInstance().exit();
        }
    }

    /**
     * Exit this application. Calls the {@link WindowManager#exit()} method.
     *
     */
    static void exit(Application application) {
        exit(application, application != null ? application.getMainWindow() : null);
    }

    private static void initAuthenticationListener() {
        try {
            if (dialogAuthentificationListener != null) {
                NodeEventModel.getInstance().removeAuthentificationListener(dialogAuthentificationListener);
            }

            dialogAuthentificationListener = new DialogAuthentificationListener();
            NodeEventModel.getInstance().addAuthentificationListener(dialogAuthentificationListener);
        } catch (TooManyListenersException tmle) {
            throw new AssertionError(tmle);
        }
    }

    private File getPortFile(Class<? extends Application> clazz) throws IOException {
        String hostName = PlatformManager.getComputerName();
        // The file name includes the class and host name, so each application on each host has its
        // own port file, even in a shared data folder.
        String fileName = clazz.getName() + "." + hostName + ".port";
        return new File(FileUtilities.getLocalApplicationDataFolder(true), fileName);
    }

    /**
     * Checks for other running instances of this application on this host.  
     * @param commandLineParameters
     */
    private void checkForOtherInstance(Application application, List<String> commandLineParameters) throws IOException {
        if (Configuration.getInstance().getBoolean("net.lorrerel.GUI.ApplicationLauncher.multipleInstancesAllowed", false)) {
            // Short cut: Do not check for other instances at all
            return;
        }
        // 1. Use the port file to get the port to connect
        File portFile = getPortFile(application.getClass());
        // The file must exist before opening it with mode "rw", and the lock below needs content
        // to read; an empty file means no instance is running.
        portFile.createNewFile();  // make sure it exists!
        RandomAccessFile ra = new RandomAccessFile(portFile.getPath(), "rw");
        // 2. serialize
        try {
            FileChannel channel = ra.getChannel();
            // An exclusive lock makes two instances starting at once take turns: the second waits
            // and then reads the port the first one wrote.
            FileLock lock = channel.lock(); // exclusive lock on file
            try {
                InputStream in = Channels.newInputStream(channel);
                OutputStream out = Channels.newOutputStream(channel);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                final String port = reader.readLine();
                final String cookie = reader.readLine();
                // The file holds the port on the first line and the cookie on the second; if
                // either line is missing, this instance starts as the first one.
                if (port != null && cookie != null) {
                    transferControlToOtherInstance(port, cookie, application, commandLineParameters);
                }
                LOG.log(Level.FINE, "Application Launcher: First instance of application " + getClass().getName() + ".");
                // 3. Write port and cookie into the port file
                ra.seek(0);
                PortServer portServer = new PortServer(portFile, out);
                // 4. cut length
                ra.setLength(ra.getFilePointer());
                // 5. run server
                portServer.start();
            } finally {
                lock.release();
            }
        } finally {
            ra.close();
        }
    }

    /**
     * Try to connect to other running application and send parameters.
     * @param port The port of the other instance
     * @param cookie The cookie sent to the other instance.
     * @param application Application object to get the type of command
     * @param commandLineParameters Command line parameters sent to the other instance.
     */
    private void transferControlToOtherInstance(String port, String cookie, Application application, List<String> commandLineParameters) {
        try {
            LOG.log(Level.FINE, "Application Launcher: Second instance detected (port: " + port + ")");
            final Socket socket;
            // Connects only through the loopback address; the cookie lets the running instance
            // tell a valid request from other connections.
            socket = new Socket(InetAddress.getByName("127.0.0.1"), Integer.parseInt(port));
            final ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            try {
                final PortServer.Request request = new PortServer.Request(PortServer.Operation.OPEN, commandLineParameters, Integer.parseInt(cookie), application.getClass().getName());
                oos.writeObject(request);
            } finally {
                oos.close();
            }
            LOG.log(Level.FINE, "Application Launcher: Successfully transferred information to second instance. Terminating.");
            // Exits right after a successful hand-off; if the connection fails, the previous
            // instance is assumed dead and startup continues.
            System.exit(1);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "A previous instance of " + application.getClass().getName() + " seems to have crashed.");
            LOG.log(Level.WARNING, "Failed to connect to port " + port, ex);
        }
    }

    /**
     * Creates the application instance.
     * 
     * @param appMainClass class name of the application to start
     * @return created application
     */
    @SuppressWarnings("unchecked")
    static Application createApplication(String appMainClass) throws Exception {
        Class appClass = Class.forName(appMainClass);
        // The main class must provide a public static createApplication() method; it is called by
        // reflection and its result becomes the global instance.
        Method appConstructor = appClass.getMethod("createApplication");
        Application newApplication = (Application) appConstructor.invoke(null);
        Application.setInstance(newApplication);
        return newApplication;
    }

    public static boolean startExternalApplication(String[] commandLine) {
        try {
            Runtime.getRuntime().exec(commandLine);
            LOG.log(Level.FINE, "started {0}" + Arrays.toString(commandLine));
            return true;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to launch " + Arrays.toString(commandLine), e);
            return false;
        }
    }
}
