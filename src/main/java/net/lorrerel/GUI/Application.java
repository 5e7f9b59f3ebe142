package net.lorrerel.GUI;

import com.dratetro.extensions.PluginViewManager;
import com.dratetro.extensions.ViewService;
import com.dratetro.workgroup.ClientStartupHook;

import java.awt.Component;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.dnd.DragSource;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.events.DeleteService;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.platf.UIInit;
import net.lorrerel.GUI.util.ApplicationLifecycle;
import net.lorrerel.GUI.util.ApplicationServicesManager;
import net.lorrerel.GUI.util.RepaintHelper;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.windows.InterceptingWindow;
import net.lorrerel.GUI.windows.SplashWindow;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.platform.PlatformFileSelection;
import net.lorrerel.platform.PlatformManager;

/**
 * <p>
 * Represents the current application. Only one application object can be
 * active. The application object is supposed to be used as a singleton:
 * Parallel execution of several applications might have unexpected results.
 * </p>
 * <p>
 * This class provides application services. For example, you can access the main window 
 * via {@link #getMainWindow()} or add/remove windows from Master to keep them open
 * after closing the current workspace.
 * </p>
 * @param <P> Class that represents the parameters that are used to create the
 * main window. 
 */
public abstract class Application<P> {

    /**
     * Shared by the static helpers and AwtErrorHandler, so logging works before any instance
     * exists.
     */
    private static final Logger LOG = Logger.getLogger(Application.class.getName());

    private Window mainWindow;

    /**
     * Set at most once per run: setInstance throws if it is already set, so the first call to
     * getInstance or ApplicationLauncher.createApplication wins.
     */
    private static Application globalInstance = null;

    private Component defaultComponent;

    private InterceptingWindow startupWindow;

    private final RefreshService refreshHandler = new RefreshService();

    private final DeleteService deleteService = new DeleteService();

    private final ViewService viewService = new ViewServiceImpl();

    private final PluginViewManager viewManager = new PluginViewManager();

    protected Application() {
    }

    /**
     * Fallback application used when none was installed; its main window only shows a label saying
     * so.
     */
    public static synchronized Application createApplication() {
        return new Application<Object>() {
                    @Override
                    protected Window createMainWindow(Object parameters) throws InterruptedException, InvocationTargetException {
                        // The frame is built on the event thread and handed back, so callers on
                        // other threads still receive a finished window.
                        return SwingTask.invokeAndWait(new Callable<Window>() {
                                @Override
                                public Window call() throws Exception {
                                    NXNFrame noApp = new NXNFrame();
                                    noApp.getContentPane().add(new JLabel("No application installed."));
                                    return noApp;
                                }
                            });
                    }
                };
    }

    /**
     * This method gives access to the {@link PluginViewManager} that handles selection.
     * @return the PluginViewManager instance.
     */
    public PluginViewManager getPluginViewManager() {
        return viewManager;
    }

    /**
     * Gives access to the {@link ViewService}.
     * @return The view service
     */
    public ViewService getViewService() {
        return viewService;
    }

    /**
     * Returns the current application instance.
     *
     * @return instance
     */
    public static synchronized Application getInstance() {
        // A plain getInstance before ApplicationLauncher.createApplication installs the fallback
        // application, and a later setInstance then fails.
        if (globalInstance == null) {
            setInstance(createApplication());
        }
        return globalInstance;
    }

    /**
     * Package-private so that only the launcher can install the real application.
     */
    static synchronized void setInstance(Application application) {
        if (globalInstance != null) {
            throw new AssertionError("Cannot set application (" + application.getClass() + ") because it is set already. Current (" + globalInstance.getClass() + ").");
        }
        globalInstance = application;
    }

    /**
     * Gives the startup window. The startup window was registered via
     * {@link #setStartupWindow(net.lorrerel.GUI.windows.InterceptingWindow)}
     * or is the default startup window, depending on which one is available.
     * @return the startup window
     */
    public InterceptingWindow getStartupWindow() {
        return startupWindow;
    }

    /**
     * Sets the startup Window.  
     * Needs to be set before calling {@link #run(java.util.List)}.
     * This method can be used to replace the default Startup screen with a
     * custom one loaded from a custom startup hook, or disable the startup
     * screen.
     * A previous startup window is disposed on the event thread.
     * 
     * @param startupWindow the startup window
     * @see #getStartupWindow()
     */
    public void setStartupWindow(InterceptingWindow startupWindow) {
        final InterceptingWindow oldStartupWindow = this.startupWindow;
        this.startupWindow = startupWindow;
        // if dialog already existed, it should be closed
        if (oldStartupWindow != null && this.startupWindow != oldStartupWindow) {
            // Disposal is posted to the event thread because this setter may be called from the
            // main thread.
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    oldStartupWindow.dispose();
                }
            });
        }
    }

    /**
     * <p>
     * Gives access to the refresh service. Please use the following code snippet
     * for refreshing a given JXDK node a reasonable timeout:</p>
     * 
     * <code>
     * final RefreshService refreshService = Application.getInstance().getRefreshService();
     * final Throwable t = refreshService.refresh(disk, 2*1000);
     * if (t != null) {&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;logger.log(Level.WARNING, "Refresh of " + disk + " failed!", t);
     * }
     * </code>
     *
     * @return the {@link RefreshService}
     */
    public RefreshService getRefreshService() {
        return refreshHandler;
    }

    /**
     * Gives access to the delete service.
     * @return the {@link DeleteService}
     */
    public DeleteService getDeleteService() {
        return deleteService;
    }

    /**
     * Factory method for creating the main window. The window should not be
     * visible after calling this method. Must not only create a window for future use.
     * Must not show the main window.
     * 
     * @param parameters for creating the main window
     * @return new Instance of main window. 
     * @throws java.lang.InterruptedException 
     * @throws java.lang.reflect.InvocationTargetException 
     */
    protected abstract Window createMainWindow(P parameters) throws InterruptedException, InvocationTargetException;

    /**
     * Gives access to the main window of the application.
     *
     * @return the main window
     */
    public Window getMainWindow() {
        return mainWindow;
    }

    /**
     * Sets the main window of your application. You can override
     * {@link #createMainWindow(java.lang.Object)} to set the main window.
     *
     * Sets the main window of your application.
     * If you need the main window in your application, just overwrite
     * {@link #createMainWindow(java.lang.Object)}
     * to create the application specific main window and set it as main window.
     *
     * @param window the main window
     * @return old main window
     * @see #createMainWindow(java.lang.Object)
     */
    protected Window setMainWindow(Window window) {
        // The window is also passed to ApplicationServicesManager so that code going through it
        // sees the same main window.
        Window old = mainWindow;
        mainWindow = window;
        @SuppressWarnings("deprecation")
        ApplicationServicesManager instance = ApplicationServicesManager.getInstance();
        instance.setMainWindow(mainWindow);
        return old;
    }

    /**
     * <p>
     * In the default implementation this method calls
     * <ol>
     * <li>{@link #initUI()}</li>
     * <li>{@link #initGlobals()}</li>
     * <li>{@link #initDnDDefaults()} - this is called after #initGlobals()
     * to make sure the {@link Configuration} object is set up</li>
     * <li>{@link #initAwtErrorHandler()}</li>
     * <li>{@link #runStartupHooks()}</li>
     * <li>{@link #registerExitHook()}</li>
     * <li>{@link #handleCommandLine(java.util.List, boolean)}</li>
     * </ol>
     * Override this method if you want to change the code order or need
     * to call some code in between.
     * </p>
     * <p>
     * This method may only be called from the main thread.
     * </p>
     * 
     * @param commandLineParameters Command line arguments of the application.
     * @throws Exception If an error occurs.
     */
    public final void run(List<String> commandLineParameters) throws Exception {
        // The order matters: initDnDDefaults reads Configuration, which initGlobals is documented
        // to set up, and startup hooks run before the command line creates the main window.
        try {
            initUI();
            initGlobals();
            initDnDDefaults();
            initAwtErrorHandler();
            runStartupHooks();
            registerExitHook();
            handleCommandLine(commandLineParameters, allowInterceptingWindow());
        } catch (Exception e) {
            // Logged here as well because the launcher only reports the failure in a dialog before
            // exiting.
            LOG.log(Level.SEVERE, "Exception during startup", e);
            throw e;
        }
    }

    /**
     * Initialize UI.
     * 
     * @throws java.io.IOException if an IO error occurs.
     */
    private static void initUI() throws IOException {
        UIInit uiInit = new MultiUIInit();
        uiInit.initUI();
    }

    /**
     * Allows user interaction and initializes the drag and drop flavor map.
     */
    private static void initGlobals() throws Exception {
        PlatformManager.setAllowUserInteraction(true);
        initFlavorMap();
    }

    /**
     * Initialize drag and drop defaults (a sane default for the drag
     * threshold).
     */
    private static void initDnDDefaults() {
        // Defaults to 15 pixels when the configuration does not set it; the system property must
        // be set before DragSource first reads the threshold.
        int value = Configuration.getInstance().getInt("awt.dnd.drag.threshold", 15);
        String dragTreshold = Integer.toString(value);
        System.getProperties().setProperty("awt.dnd.drag.threshold", dragTreshold);
        // Only checked when assertions are enabled; it fails if DragSource read the threshold
        // before this property was set.
        assert Integer.valueOf(dragTreshold).intValue() == DragSource.getDragThreshold() : "dragTreshold Property is not set correctly.";
    }

    private static void initFlavorMap() {
        FlavorMap map = SystemFlavorMap.getDefaultFlavorMap();
        // The native mapping for text/uri-list can only be registered on a SystemFlavorMap; any
        // other map is logged and dragging file lists is then unsupported.
        if (map instanceof SystemFlavorMap) {
            SystemFlavorMap systemMap = (SystemFlavorMap) map;
            systemMap.setNativesForFlavor(PlatformFileSelection.uriListFlavor, new String[]{"text/uri-list"});
            systemMap.setFlavorsForNative("text/uri-list", new DataFlavor[]{PlatformFileSelection.uriListFlavor});
        } else {
            LOG.log(Level.SEVERE, "Could not init native DnD flavors.\n\"NodeSelection.externalNodeListFlavor\" is not supported" + "\n\"PlatformFileSelection.uriListFlavor\" is not supported");
        }
    }

    private static void initAwtErrorHandler() {
        // AWT looks up this class by name and calls its public no-argument constructor and
        // handle(Throwable) on event-thread exceptions, so the class and method must stay public.
        System.setProperty("sun.awt.exception.handler", AwtErrorHandler.class.getName());
    }

    public static class AwtErrorHandler {

        public void handle(Throwable ex) {
            // Every failure, including one while showing the dialog, is caught so the error
            // handler itself never throws on the event thread.
            try {
                LOG.log(Level.SEVERE, "Unhandled exception in event thread", ex);
                ShowMessageDialogInvoker.handleException(Application.getInstance().getMainWindow(), ex);
            } catch (Throwable ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Handles the command line parameters. Must be called after initializing
     *
     * UI and JXDK. Must be called from the Swing event thread. That
     * means it should be called as follows:
     * <code>
     * SwingUtilities.invokeLater(new Runnable() {
     *   public void run() {
     *     handleCommandLine(commandLineParameters);
     *   }
     * });
     * </code>
     * This method might take a second to create the main window. Creating the
     * main window should still be run in the event thread. Make sure that
     * you do not access the main window prematurely in this case!
     * @param commandLineParameters command line
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.lang.InterruptedException
     */
    protected void handleCommandLine(List<String> commandLineParameters) throws InvocationTargetException, InterruptedException {
        this.handleCommandLine(commandLineParameters, false);
    }

    /**
     * @param commandLineParameters command line
     * @param showInterceptingWindow if the intercepting window (if any) should be shown
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.lang.InterruptedException
     * @see #handleStartupSequence(net.lorrerel.JXDK.UserAuthentification, java.lang.Object, boolean) 
     */
    protected void handleCommandLine(List<String> commandLineParameters, boolean showInterceptingWindow) throws InvocationTargetException, InterruptedException {
        // The command line parameters are ignored here; subclasses override this method to use
        // them.
        handleStartupSequence(null, null, showInterceptingWindow);
    }

    /**
     * Returns <code>true</code> if the application is able to display an intercepting
     * window on startup, <code>false</code> if not.
     * 
     * @return <code>true</code> in the default implementation
     * @see InterceptingWindow
     */
    public boolean allowInterceptingWindow() {
        return true;
    }

    public int getWindowCount() {
        return WindowManager.getInstance().getWindowCount();
    }

    public Window getWindowAt(int i) {
        return WindowManager.getInstance().getWindowAt(i);
    }

    /**
     * Adds a window and makes it focusable if closing it is allowed.  
     * @param keepApplicationAlive <code>true</code> or <code>false</code>
     * to indicate if closing the window is allowed or not.
     */
    public void addWindow(Window win, boolean keepApplicationAlive) {
        WindowManager.getInstance().addWindow(win, keepApplicationAlive);
    }

    public boolean removeWindow(Window win) {
        return WindowManager.getInstance().removeWindow(win);
    }

    /**
     * Exit this application. This method closes all main windows and terminates
     * the running application.
     */
    public void exit() {
        exit(null);
    }

    /**
     * Exit this application. To terminate the application all windows but
     * <code>win</code> are closed. Then <code>win</code> is closed. 
     * 
     * @param win Window which is allowed to be alive after exit(win) is called. 
     */
    public void exit(Window win) {
        ApplicationLauncher.exit(this, win);
    }

    /**
     * Purpose: Enable the customer to run a custom startup hook plugin without
     * extending this class.
     */
    protected void runStartupHooks() {

        PluginLoader loader = PluginLoader.getInstance();
        List<Class<? extends StartupHookPlugin>> hooks = loader.getPlugins(StartupHookPlugin.class);
        if (hooks != null) {
            // Each hook is created through its public no-argument constructor; a failing hook is
            // logged and the remaining hooks still run.
            for (Class<? extends StartupHookPlugin> hookClass : hooks) {
                try {
                    Constructor<? extends StartupHookPlugin> c = hookClass.getConstructor((Class<?>[]) null);
                    StartupHookPlugin hook = c.newInstance((Object[]) null);
                    LOG.log(Level.FINE, "Run startup hook: " + hook.getDisplayName());

                    hook.startPlugin(this);
                } catch (Throwable ex) {
                    // We need catch Throwable as we cannot not catch the error
                    // Thrown by custom plugins (loading unloading exceptions when incompatible versions are used). 
                    LOG.log(Level.SEVERE, "An exception occurred in a custom startup hook. Class: " + hookClass, ex);
                }
            }
        }

        // The built-in client hook always runs, after all plugin hooks.
        new ClientStartupHook().startPlugin(this);
    }

    /**
     * Override this method if you want to define an ExitHook that will be executed when this application exits.
     */
    protected void registerExitHook() {
        WindowManager.getInstance().addExitHook(new ApplicationLifecycle.ExitHook() {

            @Override
            public void prepareExit() {
            }

            @Override
            public void exit(ResponseHandler handler) throws CommandFailedException, OperationVetoException {
                final WorkspaceNode workspace = WorkspaceNode.getInstance();
                // Brackets the logout of all projects with a start event that carries the project
                // count and an end event with false.
                handler.fireOperationEvent(workspace, "logoutall", workspace.children().size());
                workspace.children().foreach(handler, new AbstractVisitorCommand<Void>() {

                    @Override
                    public void visitProject(ProjectNode node) throws OperationVetoException {
                        // Each project logout is bracketed by true/false events; if logout throws
                        // a veto, the closing event is not fired.
                        getHandler().fireOperationEvent(node, "logout", true);
                        node.logout();
                        getHandler().fireOperationEvent(node, "logout", false);
                    }
                });
                handler.fireOperationEvent(workspace, "logoutall", false);
            }
        });
    }

    /**
     * Handles startup sequence by creating the main window if not existing, initialize
     * authentication and show the resulting main window or the intercepting window if
     * desired.
     * @param presetAuth preset authentication or <code>null</code> if to be retrieved.
     * @param arg parameter for creating the main window, passed to {@link #createMainWindow(java.lang.Object) }.
     * @param showInterceptingWindow if the intercepting window (if any) should be shown.
     * @throws InvocationTargetException if exception occurs when interacting with the GUI thread.
     */
    protected void handleStartupSequence(final UserAuthentification presetAuth, P arg, boolean showInterceptingWindow) throws InvocationTargetException, InterruptedException {
        // A main window that is already set, for example when startup runs a second time, is
        // reused rather than created again.
        if (getMainWindow() == null) { // no need to create window if not needed
            setMainWindow(createMainWindow(arg));
        }
        boolean goOn = true;
        // Create intercepting window
        if (showInterceptingWindow) {
            goOn = showInterceptingWindow(presetAuth);
        } else if (getMainWindow().isDisplayable()) {
            // We need to put the mainWindow to front
            SwingTask.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().activateWindow(getMainWindow());
                }
            });
            goOn = false;
        }
        final boolean proceed = goOn;
        if (proceed) {
            SwingTask.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Application.this.showMainWindow(getMainWindow());
                }
            });
        }
    }

    protected boolean showInterceptingWindow(final UserAuthentification presetAuth) {
        final InterceptingWindow interceptor = getStartupWindow();
        if (interceptor != null) {
            SwingTask.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getSplashWindow().setVisible(false);
                }
            });
            // The intercepting window acts as the main window while it is showing, so dialogs
            // opened from it have it as their parent; the previous window is restored afterwards.
            final Window oldWindow = setMainWindow(interceptor.getWindow());
            if (presetAuth != null) {
                SwingTask.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        interceptor.setUserAuthentification(presetAuth);
                    }
                });
            }
            // The return value is only read after show() returns, which assumes show() blocks
            // until the user closes the intercepting window.
            interceptor.show();
            setMainWindow(oldWindow);
            if (interceptor.isAborted()) {
                // Aborting may end the application if no window keeps it alive.
                WindowManager.getInstance().checkExit();
                return false;
            }
            return interceptor.proceedNormal();
        }
        return true;
    }

    /**
     * Gives the splash window
     * @return the splash window or <code>null</code>
     */
    final SplashWindow getSplashWindow() {
        SplashWindow splashWindow = SplashWindow.getInstance();
        if (splashWindow == null) {
            splashWindow = SplashWindow.create();
        }
        return splashWindow;
    }

    protected void showMainWindow(Window mainWindow) {
        try {
            SplashWindow.close();
            // Focus is requested through the callback once the window is visible; the 1000 is
            // passed to RepaintHelper as given.
            RepaintHelper.setWindowVisible(mainWindow, new Runnable() {
                @Override
                public void run() {
                    focusDefaultComponent();
                }
            }, 1000);
            // Clearing the startup window disposes it on the event thread once the main window is
            // up.
            setStartupWindow(null);
        } catch (Exception ex) {
            // A failure while showing the main window is reported and then ends the application.
            LOG.log(Level.SEVERE, "", ex);
            ShowMessageDialogInvoker.handleException(mainWindow, ex);
            exit();
        }
    }

    /**
     * Sets the component that gets the focus initially. You should do it before
     * the window is is displayed.
     * @param component component that gets the focus when the application is started
     */
    public void setDefaultComponent(Component component) {
        this.defaultComponent = component;
    }

    protected void focusDefaultComponent() {
        if (defaultComponent != null) {
            defaultComponent.requestFocusInWindow();
        }
    }

    class ViewServiceImpl implements ViewService {

        @Override
        public boolean newView(Component comp, ViewFactory factory, Object locationId, boolean selectView) {
            return ViewEventModel.fireNewViewEvent(comp, factory, locationId, selectView);
        }
    }
}
