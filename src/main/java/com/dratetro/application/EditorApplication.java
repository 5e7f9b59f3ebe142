package com.dratetro.application;

import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.TimelineMediaSelection;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.ui.EditorUtils;
import com.dratetro.editor.ui.util.ColorInfo;
import com.dratetro.player.ui.controls.PlayerLookAndFeel;
import com.dratetro.player.ui.media.PlayerControl;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvUiUtil;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.Main;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.util.MultiMessageDialogMessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.viewer.JMFInitializer;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Settings;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

public class EditorApplication extends Application<Object>
{
    private static final Logger LOG = Logger.getLogger(Application.class.getName());

    /**
     * Command line parameter prefix to provide an moniker.
     */
    private static final String CLI_MONIKER_PREFIX = "-moniker";
    private static final String CLI_SERVER_PREFIX = "-server";
    private static final String CLI_DATABASE_PREFIX = "-database";
    private static final String CLI_USER_PREFIX = "-user";
    private static final String CLI_PASSWORD_PREFIX = "-password";

    /**
     * The settings key used to hold the selected state of the {Show,Hide} Locators action
     */
    private static final String HIDE_LOCATORS_SETTINGS_KEY = "ShowHideLocatorsAction.selected";

    /**
     * Menu structure onChange event name.
     */
    protected static final String MENU_STRUCUTRE_CHANGED =
            "com.dratetro.application.menu.changeEvent";

    /**
     * Key to the value of currently used menu mode - full or small menus.
     */
    private static final String FULL_MENU_MODE =
            "com.dratetro.application.menu.fullMenus.enabled";

    public static final String EDITOR_FRAME_PROPERTY = "editorFrame";
    public static final String FULL_SCREEN_PROPERTY = "fullScreen";
    public static final String PLAYER_CONTROL_PROPERTY = "playerControl";
    public static final String FRAME_SET_PROPERTY = "frameSet";
    public static final String SHOTLIST_CONTROLLER_PROPERTY = "shotListController";

    private static boolean applicationCreated = false;
    
    /**
     * Flag indicating whether there was an initial selection
     */
    private boolean hasInitialSelection;
    
    /**
     * Initial selection
     */
    private List<Node> initialSelection;
    
    @NonNls
    public static final String DEFAULT_ANNOTATION_KEY = "EditorApplication.DefaultAnnotationColorKey";

    private EditorFrame editorFrame;

    public static synchronized Application createApplication()
    {
        // Guards against a second application instance; the flag is set only under the class lock.
        if (applicationCreated)
            throw new AssertionError(EditorApplication.class.getName() + " is already created");;

        applicationCreated = true;
        return new EditorApplication();
    }

    public static synchronized EditorApplication getInstance()
    {
        Application app = Application.getInstance();

        if (app instanceof EditorApplication)
            return (EditorApplication)app;

        // Reached if createApplication was not used to install this class as the current
        // application.
        throw new AssertionError("EditorApplication wasn't initialized. Current Application:" + app.getClass());
    }

    private boolean fullScreen = false;

    private final PropertyChangeSupport properties;

    private ShotListController shotListController;
    private PlayerControl playerControl;

    @Override
    public Window createMainWindow(Object params) throws InvocationTargetException, InterruptedException
    {
        EditorUtils.installLookAndFeel();
        PlayerLookAndFeel.init();

        JMFInitializer.init();

        //You must set the multi message dialogue message handler.
        ShowMessageDialogInvoker.setMessageHandler(new MultiMessageDialogMessageHandler());

        try {
            return new CreateWindowTask().invokeAndWait();
        }
        catch (ExecutionException ex) {
            // Unwraps the task's exception so callers see the real cause, keeping the wrapper only
            // when no cause is attached.
            if (ex.getCause() != null)
                throw new InvocationTargetException(ex.getCause());
            else
                throw new InvocationTargetException(ex);
        }
    }

    @SwingTask.IgnoreDebugMode
    class CreateWindowTask extends SwingTask<Window>
    {
        @Override
        protected Window execute() throws Exception
        {
            getInstance().addPropertyChangeListener(new ApplicationMenuStructureListener());

            initEditorMenu();
            
            DefaultNodeTransferableFactory.addFactory(MediaUtils.createClipTransferableFactory());

            long t1 = System.currentTimeMillis();

            // Check for classloader error in the case of multiple mac OSX app launches
            if (null == Thread.currentThread().getContextClassLoader() && PlatformManager.isMacOSX())
            {
                Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
                final String message = "The application was started through a double click in the dock.\nPlease single click the dock icon to start Access.";
                final String title = "Unable to start Access";

                JOptionPane.showMessageDialog(null,
                                              message, 
                                              title,
                                              JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
        
            EditorFrame editorFrame = new EditorFrame();

            Logger LOG = Logger.getLogger(EditorApplication.class.getName());
            long t2 = System.currentTimeMillis();
            LOG.finest("EditorFrame: " + (t2 - t1));

            // Registered before returning so getEditorFrame works for code running once the window
            // exists; a second call throws.
            EditorApplication.getInstance().setEditorFrame(editorFrame);

            return editorFrame;
        }
    }

    /**
     * Initialize the {@code MenuBuilder} for the editor application.
     */
    private void initEditorMenu()
    {
        MenuBuilderFactory.setMenuBuilders(new EditorMainMenuBuilder(), new EditorPopupBuilder());
    }

    protected EditorApplication()
    {
        // Disables that command through configuration before any menus are built in
        // createMainWindow.
        Configuration.getInstance().put("com.dratetro.workgroup.abplugins.commands.LoggerViewCommand.enabled", false);
        this.properties = new PropertyChangeSupport(this);

        //Add listener to settings for properties that which will result in the menu structure being rebuilt.
        Settings.getInstance().addPropertyChangeListener(new SettingsListener());

        initAudioSettings();
        initProjectCacheHandler();
    }

    /**
     * Listener to the Settings properties that effect the menu structure
     * and notifies listeners that the menu structure has changed.
     */
    private class SettingsListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            final String prop = evt.getPropertyName();
            // Only these two settings change the menu layout; the event is fired with false to
            // true so it is never suppressed as unchanged.
            if (prop.equals(FULL_MENU_MODE)
                || prop.equals("com.dratetro.application.menu.debugMenus.enabled"))
            {
                properties.firePropertyChange(MENU_STRUCUTRE_CHANGED,
                                      false, true);
            }
        }
    }

    /**
     * Initialize the audio settings. This will take the settings object and remove
     * the database specified value for audio, now and on every refresh.
     */
    private void initAudioSettings()
    {
        // Remove this setting from the cache.
        clearDatabaseAudioSettings();
        // The database audio profile is cleared now and again after every refresh, since a refresh
        // may reload it.
        getRefreshService().registerRefreshable(new Refreshable()
            {
                public void refreshView()
                {
                    clearDatabaseAudioSettings();
                }
            });
    }

    /**
     * Initialize system responsible for clearing the cache when the
     * refresh service signals changes.
     */
    private void initProjectCacheHandler()
    {
        getRefreshService().registerRefreshable(new Refreshable()
            {
                public void refreshView()
                {
                    AvPropertyModel.flushCache();
                }
            });
    }

    private void clearDatabaseAudioSettings()
    {
        try
        {
            // A NullPointerException from the settings store is ignored so startup and refresh
            // continue.
            Settings.getInstance().remove("audioMixingDefaults.profile.database");
        }
        catch (NullPointerException ignored)
        {
        }
    }

    @Override
    protected void handleCommandLine(List<String> args, boolean showInterceptingWindow) throws InvocationTargetException, InterruptedException
    {
        Map<String, Object> parameters = processParameters(args);

        // Every key read here is always written by processParameters except "authentication",
        // which may be absent and so null.
        List<ObjectMoniker> monikers = (List<ObjectMoniker>) parameters.get("monikers");
        UserAuthentification auth = (UserAuthentification) parameters.get("authentication");
        String serverName = (String) parameters.get("serverName");
        String databaseName = (String) parameters.get("databaseName");
        
        List<Node> nodes = processMonikers(monikers, auth);
        
        initialSelection = nodes;
        
        // Stored as a flag because initialSelection is cleared later by
        // handleInitialSelectionProcessed, while focusDefaultComponent must still see that a
        // selection existed at startup.
        hasInitialSelection = initialSelection != null && !initialSelection.isEmpty();
        
        if (getMainWindow() == null) {
            Window window = this.createMainWindow(null);
            this.setMainWindow(window);
        }
        
        
        // Resolved nodes replace the login window; only nodes that actually resolved count, so
        // monikers that all fail still show it.
        if (!nodes.isEmpty()) {
            // we don't need the intercepting login window, since we have already selected something to edit
            showInterceptingWindow = false;
        }
        
        if (showInterceptingWindow) {
          
            // Try to auto log in
            if (auth != null && serverName != null && databaseName != null) {
                boolean result = handleAutoLogin(auth, serverName, databaseName);
                if (result) {
                    showInterceptingWindow = false;
                }
            }
        }
       
        handleStartupSequence(auth, nodes, showInterceptingWindow);

    }
    
    private List<Node> processMonikers(List<ObjectMoniker> monikers, UserAuthentification auth) {
        List<Node> nodes = new ArrayList<Node>();
        
        // Each moniker is resolved on its own; a failure is logged and skipped so one bad moniker
        // does not block the rest.
        for (ObjectMoniker moniker : monikers) {
            try {
                ResolveParam param = new ResolveParam();
                
                param.setAutoLogin(true);
                param.setProjectGroup(WorkspaceNode.getInstance().getProjectGroup());
                        
                if (auth != null)
                    param.setAuthentification(auth);
                        
                final Node selectNode = moniker.resolve(param);
                if (selectNode != null) {
                    nodes.add(selectNode);
                }
                else {
                    LOG.log(Level.FINE, "Couldn't resolve moniker "+moniker);
                }
            } catch (CommandFailedException ex) {
                LOG.log(Level.FINE, "Failed to resolve moniker "+moniker, ex);
            }
        }
        
        return nodes;
    }
    
    private Map<String, Object> processParameters(List<String> args) {
        List<ObjectMoniker> monikers = new ArrayList<ObjectMoniker>();
        String userName = null;
        // Password defaults to empty, so "-user" alone still produces credentials; a "-password"
        // flag given last with no value sets it to null and drops the credentials.
        String password = "";
        String serverName = null;
        // A default database name applies when no "-database" argument is given, while a server
        // name has no default.
        String databaseName = "AvidWG";
        
        for (Iterator<String> iterator = args.iterator(); iterator.hasNext(); ) {
            String arg = iterator.next();
            LOG.log(Level.FINEST, "Arg: >"+arg+"<");

            // Matching is by prefix, so any argument starting with "-moniker" or another flag name
            // is treated as that flag.
            if (arg.startsWith(CLI_MONIKER_PREFIX)) {
                final String value = parseCommandLineParamValue(CLI_MONIKER_PREFIX, arg, iterator);
                final ObjectMoniker moniker = new ObjectMoniker(value);

                monikers.add(moniker);
            }
            else if (arg.startsWith(CLI_USER_PREFIX)) {
                userName = parseCommandLineParamValue(CLI_USER_PREFIX, arg, iterator);
            }
            else if (arg.startsWith(CLI_PASSWORD_PREFIX)) {
                password = parseCommandLineParamValue(CLI_PASSWORD_PREFIX, arg, iterator);
            }
            else if (arg.startsWith(CLI_SERVER_PREFIX)) {
                serverName = parseCommandLineParamValue(CLI_SERVER_PREFIX, arg, iterator);
            }
            else if (arg.startsWith(CLI_DATABASE_PREFIX)) {
                databaseName = parseCommandLineParamValue(CLI_DATABASE_PREFIX, arg, iterator);
            }
        }
        
        Map<String, Object> params = new HashMap<String, Object>();
        
        params.put("monikers", monikers);
        
        // Credentials are built only when a user name was supplied; without them auto login and
        // authenticated moniker resolution are skipped.
        if (userName != null && password != null) {
            // for convenience
            UserAuthentification auth = UserAuthentification.fromClearStringPassword(userName, password);
            params.put("authentication", auth);
        }
        
        params.put("serverName", serverName);
        params.put("databaseName", databaseName);
        
        return params;
        
    }

    private boolean handleAutoLogin(UserAuthentification auth, String serverName, String databaseName) {
        ResponseHandler responseHandler = new ResponseHandler();
        ProjectNode projectNode = null;
        WorkspaceNode workspaceNode = WorkspaceNode.getInstance();
        
        // Any reconnect attempt during auto login is vetoed, which surfaces as
        // OperationVetoException and makes the login report failure instead of retrying.
        ConnectionListener abortReconnectListener = new ConnectionAdapter()
        {
            @Override
            public void connectionWillReconnect(ConnectionEvent evt) throws OperationVetoException
            {
                // we want to stop auto connect from continuing when required for any project
                throw new OperationVetoException();
            }
        };
        
        try {
            
            // Marks the log on operation as started on the workspace; the matching call after
            // loginAs marks it finished.
            responseHandler.fireOperationEvent(workspaceNode, "log on", true, null, 3);

            projectNode = resolveProjectNode(workspaceNode, auth, serverName, databaseName, responseHandler);
            if (projectNode == null)
            {
                // means we couldn't find the project even after adding it to the workspace - therefore we stop as the project is unreachable
                return false;
            }
            
            // need to take care that we stop trying to log on automatically when there is a problem
            NodeEventModel.getInstance().addWeakConnectionListener(abortReconnectListener);
            
            projectNode.loginAs(auth);
                        
            responseHandler.fireOperationEvent(workspaceNode, "log on", false, null, 0);
            
            AvUiUtil.setDefaultProject(projectNode);
            
            return true;
        }
        catch (OperationVetoException ex) {
            LOG.log(Level.SEVERE, "An exception occurred during automatic log on procedure: "+ex.getMessage(), ex);
        }
        catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "An exception occurred during automatic log on procedure: "+ex.getMessage(), ex);
        }
        finally
        {
            // make sure that we don't hang on to the added listener
            NodeEventModel.getInstance().removeWeakConnectionListener(abortReconnectListener);
        }
        
        return false;
        
    }
    
    private ProjectNode resolveProjectNode(WorkspaceNode workspaceNode, UserAuthentification auth, String serverName, String databaseName, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {

        ProjectNode projectNode = null;
        
        FindProjectCommand command = new FindProjectCommand(databaseName, serverName);
        
        // The command sets a result only for a project matching both database and server, ignoring
        // case, so an empty map means the workspace holds no such project.
        Map<Node, ProjectNode> results = workspaceNode.children().foreach(responseHandler, command).results();
        
        if (results.isEmpty()) {
            LOG.log(Level.INFO, "Server \""+serverName+"\" and database \""+databaseName+"\" not in Access workspace.");

            final ServerNode nodeByName = ServerNodeFactory.getByName(serverName, auth);
            ServerNode serverNode = null;
            
            if (nodeByName != null) {

                // we may be able to resolve the IP address, so lets try this first
                serverNode = ServerNodeFactory.createServer(nodeByName.getAddress().getHostAddress(), serverName, auth);
                
                try
                {
                    serverNode.login(responseHandler);
                }
                catch (CommandFailedException ex)
                {
                    // the login failed, so lets not attempt to add the server to the workspace later
                    LOG.log(Level.SEVERE, "Loging to server \""+serverName+"\" failed!", ex);
                    serverNode = null;
                }
            }
            
            if (serverNode == null) {
                LOG.log(Level.WARNING, "Resolving IP address of server \""+serverName+"\" failed.");  
                // we failed to create the server from the IP address, so lets search for it
                // first lets get some servers to work with
                final NodeGenerator serverNodeGenerator = ServerNodeFactory.getServerNodeGenerator(UserAuthentification.GUEST);
                List<ServerNode> serverNodes = new ArrayList<ServerNode>();
                
                serverNodeGenerator.foreach(responseHandler, new AbstractVisitorCommand<Void>() {

                    public void visitServer(ServerNode node) throws OperationVetoException {
                        // stop collecting when the thread was interrupted
                        if (Thread.currentThread().isInterrupted())
                            throw new OperationVetoException();

                        serverNodes.add(node);
                    }
                });
                
                // then lets find a matching server.
                for (ServerNode node : serverNodes) {
                    try {
                        node.login(responseHandler);
                        if (node.getServerName().equalsIgnoreCase(serverName)) {
                            serverNode = node;
                            break;
                        }
                    } catch (CommandFailedException ex) {
                        LOG.log(Level.FINE, "Couldn't process discovered server: "+node, ex);
                    }
                }
            }
            
            // The project is added to the workspace and the search repeated, so a server that was
            // found but lacks the database still ends with a null result.
            if (serverNode != null) {
                // means we should be able to create the project at the server!
                Project project = new Project(serverNode.getAddress(), serverNode.getServerName(), databaseName);
                workspaceNode.addProject(responseHandler, project, auth);
                
                // search again
                results = workspaceNode.children().foreach(responseHandler, command).results();
            }        
        }
        
        if (!results.isEmpty()) {

            // At most one workspace project is expected per server and database pair; with
            // assertions off the first match is used.
            assert results.size() == 1;

            projectNode = results.values().iterator().next();
        }
        
        // A null return tells handleAutoLogin the project is unreachable and auto login is
        // abandoned.
        if (projectNode == null) {
            LOG.log(Level.SEVERE, "Resolving server \""+serverName+"\" and database \""+databaseName+"\" failed!");
        }
        
        return projectNode;
    }

    private static final class FindProjectCommand extends AbstractVisitorCommand<ProjectNode> {
        
        private String projectName;
        private String serverName;
        
        public FindProjectCommand(String projectName, String serverName) {
            this.projectName = projectName;
            this.serverName = serverName;
        }

        /**
         * Non-matching projects set a null result; the caller treats an empty result map as no
         * match.
         */
        public void visitProject(ProjectNode node) {
            if (node.getProjectName().equalsIgnoreCase(projectName) && node.getServerName().equalsIgnoreCase(serverName))
                setResult(node);
            else
                setResult(null);
            
            return;
        }        
    }
    
    protected void handleInitialSelectionProcessed() {
        initialSelection = null;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        this.properties.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        this.properties.removePropertyChangeListener(l);
    }

    @Override
    public void exit()
    {
        // While an editor frame exists, exit goes through the frame; before that the default
        // application exit is used.
        if (isEnabled()) {
            editorFrame.exit();
        } else {
            super.exit();
        }
    }

    @Override
    public void exit(Window mainWindow)
    {
        // Only the editor frame is routed to its own exit; other windows use the default handling.
        if (isEnabled() && mainWindow == editorFrame) {
            editorFrame.exit();
        } else {
            super.exit(mainWindow);
        }
    }

    public static EditorFrame getEditorFrame()
    {
        return getInstance().editorFrame;
    }

    private boolean isEnabled()
    {
        return (this.editorFrame != null);
    }

    void setEditorFrame(EditorFrame frame)
    {
        if (frame == null)
            throw new NullPointerException("frame");

        if (editorFrame != null)
            throw new IllegalStateException("EditorFrame already set.");

        this.editorFrame = frame;
        // Frame property changes are forwarded to this object's listeners under the same names.
        this.editorFrame.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                properties.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        });

        this.properties.firePropertyChange(EDITOR_FRAME_PROPERTY, Boolean.FALSE, Boolean.TRUE);
    }

    public PlayerControl getPlayerControl()
    {
        return this.playerControl;
    }

    public void setPlayerControl(PlayerControl playerControl)
    {
        // Must be called on the GUI thread; listeners are notified only when the control actually
        // changes.
        DebugUtilities.assertIsGuiThread();

        if (this.playerControl != playerControl)
        {
            PlayerControl old = this.playerControl;
            this.playerControl = playerControl;
            this.properties.firePropertyChange(PLAYER_CONTROL_PROPERTY, old, playerControl);
        }
    }

    public void setFrameSet(FrameSet frameSet)
    {
        if (isEnabled()) {
            editorFrame.setFrameSet(frameSet);
            // Switching to the logger frame set also moves media selection to the logging slot.
            if(FrameSets.Logger == frameSet)
            {
                MediaSelectionMgr.getInstance().setSlot(MediaSelectionMgr.Slot.LOGGING);
            }
        }
    }

    public FrameSet getFrameSet()
    {
        if (isEnabled()) {
            return editorFrame.getFrameSet();
        } else {
            return FrameSets.Null;
        }
    }

    public boolean isVisible(ViewDescription description)
    {
        return isEnabled() && editorFrame.isViewVisible(description);
    }

    public void setVisible(ViewDescription description, boolean visible)
    {
        if (isEnabled())
            editorFrame.setViewVisible(description, visible);
    }

    public void setFullSceen(boolean fullScreen)
    {
        if (this.fullScreen != fullScreen)
        {
            this.fullScreen = fullScreen;
            // The old value is the negation of the new one because the method only fires on a real
            // change.
            this.properties.firePropertyChange(FULL_SCREEN_PROPERTY, !fullScreen, fullScreen);
        }
    }

    public boolean isFullSceen()
    {
        return this.fullScreen;
    }

    public void setDefaultAnnotationColor(ColorInfo color)
    {
        if (null == color)
            throw new NullPointerException("color");

        Settings.getInstance().set(DEFAULT_ANNOTATION_KEY, color.toKey());
    }

    public ColorInfo getDefaultAnnotationColor()
    {
        // White is used when no annotation color has been stored.
        int colorKey = Settings.getInstance().getInt(DEFAULT_ANNOTATION_KEY, ColorInfo.WHITE.toKey());
        return ColorInfo.fromKey(colorKey);
    }

    /**
     * Sets whether the full menu mode is turned on.
     *
     * @param value <tt>true</tt> if full menu mode is on, otherwise <tt>false</tt>.
     */
    public void setFullMenuModeEnabled(boolean value)
    {
        Settings.getInstance().set(FULL_MENU_MODE, value);
    }

    /**
     * Indicates whether full menu mode is on.
     *
     * @return <tt>true</tt> if full menu mode is on, otherwise <tt>false</tt>.
     */
    public boolean isFullMenuModeEnabled()
    {
        return Settings.getInstance().getBoolean(FULL_MENU_MODE, false);
    }

    /**
     * Sets whether the locators are turned on.
     * @param visible <tt>true</tt> if the locators are visible, otherwise <tt>false</tt>.
     */
    public void setLocatorsVisible(final boolean visible)
    {
        Settings.getInstance().set(HIDE_LOCATORS_SETTINGS_KEY, visible);

        MediaSelection selection = MediaSelectionMgr.getInstance().getSelection();

        // Only a timeline selection updates its locators right away; other selection kinds rely on
        // the stored setting.
        selection.accept(new AbstractMediaSelectionVisitor<Void>()
        {

            @Override
            public Void visitTimelineMediaSelection(TimelineMediaSelection selection)
            {                
                selection.properties().setLocatorVisible(visible);
                return null;
            }

        });
    }

    /**
     * Indicates whether the locators are turned on.
     * @return <tt>true</tt> if the locators are visible, otherwise <tt>false</tt>.
     */
    public boolean isLocatorsVisible()
    {
        // Locators are visible unless the setting has been turned off.
        return Settings.getInstance().getBoolean(HIDE_LOCATORS_SETTINGS_KEY, true);
    }
    
    public void registerShotListController(ShotListController shotListController)
    {
        if (shotListController == null)
            throw new NullPointerException("shotListController");

        // A controller can be registered only once; listeners receive it with a null old value.
        if (this.shotListController != null)
            throw new AssertionError("shotListController already registered.");

        this.shotListController = shotListController;
        this.properties.firePropertyChange(SHOTLIST_CONTROLLER_PROPERTY, null, shotListController);
    }

    public ShotListController getShotListController()
    {
        return this.shotListController;
    }
    
    public List<Node> getInitialSelection() {
        return initialSelection;
    }
    
    public boolean hasInitialSelection() {
        return initialSelection != null && !initialSelection.isEmpty();
    }
    
    @Override
    protected void focusDefaultComponent()
    {
        // A startup selection from monikers keeps the focus it set instead of the default
        // component.
        if (hasInitialSelection)
            return;
        
        super.focusDefaultComponent();
    }
    
    /**
     * Convenience method to parse a command line parameter in the
     * format <tt>-param</tt> <tt>value</tt> or <tt>-param=value</tt>.
     *
     * @param prefix The prefix used to match command line parameters.
     * @param source The command line parameter with the prefix.
     * @param iterator The parameter iterator of the command line.
     *                 Used to get subsequent command line parameters
     *                 in the case that the value is not part of the
     *                 parameter name.
     *
     * @return The parsed value or null.
     */
    private static String parseCommandLineParamValue(String prefix, String source, Iterator<String> iterator)
    {
        // Checks the "-param=value" form first; otherwise the next argument is consumed as the
        // value, so "-user bob" skips "bob" in the caller's loop. A trailing flag with nothing
        // after it yields null.
        if (isCommandLinePrefixedParamValue(prefix, source))
            return parseCommandLinePrefixedParamValue(prefix, source);

        if (iterator.hasNext())
            return iterator.next();

        return null;
    }

    /**
     * Determines whether the input parameter is in the
     * format <tt>-param=</tt>.
     *
     * @param prefix The parameter prefix.
     * @param source The input string to test.
     * @return <tt>true</tt> if the prefix is matched.
     */
    private static boolean isCommandLinePrefixedParamValue(String prefix, String source)
    {
        final String paramPrefix = prefix + "=";
        return source.startsWith(paramPrefix);
    }

    /**
     * Convenience method to parse a command line string value with
     * format<tt>-param=</tt> and return the value. It is expected that
     * the input parameter is in the appropriate format.
     *
     * @param prefix The prefix of the parameter to extract.
     * @param source The input string to parse. This is expected to be
     *               in the appropriate format.
     * @return The value (after the "<tt>-Param=</tt>") or
     *         <tt>null</tt> if the input is not in the appropriate format.
     */
    private static String parseCommandLinePrefixedParamValue(String prefix, String source)
    {
        String paramPrefix = prefix + "=";
        if (!source.startsWith(paramPrefix))
            return null;

        String value = source.substring(paramPrefix.length());
        return parseCommandLineStringValue(value);
    }

    /**
     * Cleans command line string values that contain quotes.
     * This method strips leading and trailing quotes from
     * string values.
     *
     * @param source The value to clean.
     * @return Value that has had quotes removed.
     */
    private static String parseCommandLineStringValue(String source)
    {
        // Null and empty values are returned unchanged so callers can pass a missing value
        // straight through.
        if (source == null || source.length() == 0)
            return source;

        final int len = source.length();
        int start = 0;
        int end = source.length() - 1;

        while (start < len && source.charAt(start) == '"')
        {
            start++;
        }
        // The end scan stops at start so leading and trailing quotes are never counted twice for
        // an all-quote value.
        while (end >= start && source.charAt(end) == '"')
        {
            end--;
        }

        // Only re-slice when quotes were actually stripped; an input of only quotes, such as three
        // quote marks, gives start 3 and end 2, and Math.max keeps the substring bounds valid,
        // yielding an empty string.
        if (start != 0 || end != len - 1)
            source = source.substring(start, Math.max(start, end+1));
        return source;
    }

    public static void main(String[] args)
    {
        Main.main(args);
    }

    private static class ApplicationMenuStructureListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Rebuilds both menu builders whenever the settings listener reports a menu structure
            // change.
            if (evt.getPropertyName().equals(MENU_STRUCUTRE_CHANGED))
                MenuBuilderFactory.setMenuBuilders(new EditorMainMenuBuilder(), new EditorPopupBuilder());
        }
    }


}
